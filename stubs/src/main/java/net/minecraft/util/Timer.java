package net.minecraft.util;

/** Stand-in for Minecraft 1.6.4's Timer: the host sets the partial tick of the frame being drawn. */
public class Timer {

    /** Partial ticks of the current frame. */
    public float field_74281_c;
}
