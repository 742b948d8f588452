package net.minecraft.client.settings;

/** Stand-in for Minecraft 1.6.4's KeyBinding: a description and an LWJGL key code. */
public class KeyBinding {

    public final String keyDescription;
    public final int keyCode;

    public KeyBinding(String description, int keyCode) {
        this.keyDescription = description;
        this.keyCode = keyCode;
    }
}
