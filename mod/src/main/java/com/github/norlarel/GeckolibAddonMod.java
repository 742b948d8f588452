/*
 * Mod entry point tied to the FML lifecycle. preInit stores the instance and config directory and
 * installs the console filter, init registers the P key handler, postInit runs the loaders and
 * registers the client tick animator, and serverStarting adds the reload command. Each preInit,
 * init and postInit step has its own catch-all that logs the error, so one failure does not skip
 * the steps after it.
 */
package com.github.norlarel;

import com.github.norlarel.network.NetworkHandler;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.network.NetworkMod;

import java.io.File;

/**
 * Both client and server must have the mod, and packets on the GeckoAddon channel go to
 * NetworkHandler.
 */
@Mod(modid=GeckolibAddonMod.MODID, name="Geckolib Addon", version="1.0")
@NetworkMod(clientSideRequired=true, serverSideRequired=true,
            channels="GeckoAddon", packetHandler=NetworkHandler.class)
public class GeckolibAddonMod {

    public static final String MODID = "geckoaddon";

    /**
     * Set in preInit, so it is null until that handler runs.
     */
    public static GeckolibAddonMod instance;

    /**
     * postInit passes this value to every loader, so it depends on preInit having run first.
     */
    private File configDir;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent e) {
        instance = this;
        configDir = e.getModConfigurationDirectory();
        // Install the System.out filter early so noisy startup lines are dropped.
        try { NoisyLogFilter.install(); }
        catch (Throwable t) { System.err.println("[GeckolibAddon] NoisyLogFilter install failed: " + t); }
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent e) {
        // Pose editor keybind on P.
        try {
            net.minecraft.client.settings.KeyBinding kb =
                new net.minecraft.client.settings.KeyBinding(
                    "Открыть редактор позы geckolib-предмета",
                    org.lwjgl.input.Keyboard.KEY_P);
            // FML receives the handler that wraps the binding, not the bare KeyBinding.
            cpw.mods.fml.client.registry.KeyBindingRegistry.registerKeyBinding(
                new GeckoPoseKeyHandler(kb));
            System.out.println("[GeckolibAddon] Pose editor keybind (P) registered");
        } catch (Throwable t) {
            System.err.println("[GeckolibAddon] Failed to register pose editor keybind: " + t);
            t.printStackTrace();
        }
    }

    @Mod.EventHandler
    public void postInit(FMLPostInitializationEvent e) {
        // The items and blocks load before either pose config is initialised.
        try { ExtendedItemsRegistry.run(configDir); }
        catch (Throwable t) {
            System.err.println("[GeckolibAddon] Item/block loading failed: " + t);
            t.printStackTrace();
        }
        try { ItemPoseConfig.init(configDir); }
        catch (Throwable t) {
            System.err.println("[GeckolibAddon] ItemPoseConfig.init failed: " + t);
            t.printStackTrace();
        }
        // Pose file that /geckoreload rereads; written on the first start.
        try { PoseConfig.init(configDir); }
        catch (Throwable t) {
            System.err.println("[GeckolibAddon] PoseConfig.init failed: " + t);
            t.printStackTrace();
        }
        // Portal glow animation, driven by client ticks.
        try { cpw.mods.fml.common.registry.TickRegistry.registerTickHandler(
                new PortalGlowAnimator(), cpw.mods.fml.relauncher.Side.CLIENT); }
        catch (Throwable t) {
            System.err.println("[GeckolibAddon] PortalGlowAnimator registration failed: " + t);
            t.printStackTrace();
        }
    }

    @Mod.EventHandler
    public void serverStarting(FMLServerStartingEvent event) {
        // Unlike the other handlers, this one has no catch, so a failure here propagates to FML.
        event.registerServerCommand(new GeckoReloadCommand());
    }
}
