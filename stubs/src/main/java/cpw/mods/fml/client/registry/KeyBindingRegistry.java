package cpw.mods.fml.client.registry;

import cpw.mods.fml.common.ITickHandler;
import cpw.mods.fml.common.TickType;
import cpw.mods.fml.common.registry.TickRegistry;
import cpw.mods.fml.relauncher.Side;

import java.util.EnumSet;

import net.minecraft.client.settings.KeyBinding;

import org.lwjgl.input.Keyboard;

/** Stand-in for FML's KeyBindingRegistry: key handlers run on each client tick. */
public class KeyBindingRegistry {

    public static void registerKeyBinding(KeyHandler handler) {
        TickRegistry.registerTickHandler(handler, Side.CLIENT);
    }

    /**
     * On each client tick start and end, calls keyDown for each binding whose key is down (only on
     * the press where repeat is off), and keyUp once it is released.
     */
    public abstract static class KeyHandler implements ITickHandler {

        protected final KeyBinding[] keyBindings;
        private final boolean[] repeats;
        private final boolean[] wasDown;

        public KeyHandler(KeyBinding[] keyBindings, boolean[] repeats) {
            this.keyBindings = keyBindings;
            this.repeats = repeats;
            this.wasDown = new boolean[keyBindings.length];
        }

        public abstract void keyDown(EnumSet<TickType> types, KeyBinding kb, boolean tickEnd, boolean isRepeat);

        public abstract void keyUp(EnumSet<TickType> types, KeyBinding kb, boolean tickEnd);

        @Override
        public final void tickStart(EnumSet<TickType> types, Object... tickData) { keyTick(types, false); }

        @Override
        public final void tickEnd(EnumSet<TickType> types, Object... tickData) { keyTick(types, true); }

        private void keyTick(EnumSet<TickType> types, boolean tickEnd) {
            for (int i = 0; i < keyBindings.length; i++) {
                boolean down = Keyboard.isKeyDown(keyBindings[i].keyCode);
                if (down && (!wasDown[i] || repeats[i])) keyDown(types, keyBindings[i], tickEnd, wasDown[i]);
                else if (!down && wasDown[i]) keyUp(types, keyBindings[i], tickEnd);
                if (tickEnd) wasDown[i] = down;
            }
        }
    }
}
