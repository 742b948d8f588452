package host;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.network.IPacketHandler;
import cpw.mods.fml.common.network.NetworkMod;
import cpw.mods.fml.common.network.NetworkRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.command.ICommand;
import net.minecraft.command.ICommandSender;
import net.minecraft.util.ChatMessageComponent;

/**
 * The stand-in host's launcher (the part of Minecraft/FML that starts a mod and a server console):
 * loads the one {@code @Mod} class found in the class path's folders, creates its
 * {@code @NetworkMod} packet handler, fires preInit (config dir GAMEDIR/config), init, postInit and
 * server starting on its {@code @Mod.EventHandler} methods, then runs each line of standard input
 * as a server console command (name, then arguments) and prints the chat replies.
 * Usage: {@code host.Launcher GAMEDIR}. The mod, the stand-in and GAMEDIR (for
 * assets/DOMAIN/PATH) share one class loader.
 */
public class Launcher {

    public final Map<String, ICommand> commands = new TreeMap<String, ICommand>();
    public Object mod;

    private static final ICommandSender CONSOLE = new ICommandSender() {
        public void func_70006_a(ChatMessageComponent message) { System.out.println(message); }
    };

    public static void main(String[] args) throws Exception {
        List<URL> urls = new ArrayList<URL>();
        for (String p : classPath()) urls.add(new File(p).toURI().toURL());
        urls.add(new File(args[0]).toURI().toURL());
        ClassLoader one = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getSystemClassLoader().getParent());
        Thread.currentThread().setContextClassLoader(one);
        one.loadClass(Launcher.class.getName()).getMethod("run", String.class, InputStream.class)
                .invoke(null, args[0], System.in);
    }

    /** Starts the mod on a game directory, then runs the console until its input ends. */
    public static void run(String gameDir, InputStream console) throws Exception {
        Launcher host = start(new File(gameDir));
        BufferedReader in = new BufferedReader(new InputStreamReader(console, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().length() > 0) host.command(line);
        }
    }

    /** Loads the mod and fires its start-up events. */
    public static Launcher start(File gameDir) throws Exception {
        Launcher host = new Launcher();
        Class<?> modClass = findMod();
        host.mod = modClass.newInstance();
        NetworkMod network = modClass.getAnnotation(NetworkMod.class);
        if (network != null) {
            IPacketHandler handler = network.packetHandler().newInstance();
            for (String channel : network.channels()) NetworkRegistry.registerChannel(handler, channel);
        }
        File config = new File(gameDir, "config");
        config.mkdirs();
        host.fire(new FMLPreInitializationEvent(config));
        host.fire(new FMLInitializationEvent());
        host.fire(new FMLPostInitializationEvent());
        host.fire(new FMLServerStartingEvent(host.commands));
        return host;
    }

    /** Runs a console command line. */
    public void command(String line) {
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        ICommand command = commands.get(words[0]);
        if (command == null) System.out.println("Unknown command: " + words[0]);
        else if (command.func_71519_b(CONSOLE)) command.func_71515_b(CONSOLE, Arrays.copyOfRange(words, 1, words.length));
    }

    private void fire(Object event) throws Exception {
        for (Method m : mod.getClass().getMethods()) {
            if (m.isAnnotationPresent(Mod.EventHandler.class) && m.getParameterTypes()[0] == event.getClass()) {
                m.invoke(mod, event);
            }
        }
    }

    private static String[] classPath() { return System.getProperty("java.class.path").split(File.pathSeparator); }

    private static Class<?> findMod() throws Exception {
        for (String p : classPath()) {
            Class<?> c = findMod(new File(p), "");
            if (c != null) return c;
        }
        throw new IllegalStateException("No @Mod class in the class path");
    }

    private static Class<?> findMod(File dir, String pkg) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) return null;
        for (File f : files) {
            Class<?> c = null;
            if (f.isDirectory()) {
                c = findMod(f, pkg + f.getName() + ".");
            } else if (f.getName().endsWith(".class")
                    && new String(Files.readAllBytes(f.toPath()), "ISO-8859-1").contains("Lcpw/mods/fml/common/Mod;")) {
                c = Class.forName(pkg + f.getName().replace(".class", ""), false, Launcher.class.getClassLoader());
                if (!c.isAnnotationPresent(Mod.class)) c = null;
            }
            if (c != null) return c;
        }
        return null;
    }
}
