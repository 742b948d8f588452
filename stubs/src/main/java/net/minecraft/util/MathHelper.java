package net.minecraft.util;

/** Stand-in for Minecraft 1.6.4's MathHelper. */
public class MathHelper {

    /** Sine of an angle in radians. */
    public static float func_76126_a(float radians) { return (float) Math.sin(radians); }
}
