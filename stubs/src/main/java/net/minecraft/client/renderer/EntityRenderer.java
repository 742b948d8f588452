package net.minecraft.client.renderer;

/** Stand-in for Minecraft 1.6.4's EntityRenderer: lightmap switches, no drawing. */
public class EntityRenderer {

    /** Enables the lightmap. */
    public void func_78463_b(double partial) { }

    /** Disables the lightmap. */
    public void func_78483_a(double partial) { }
}
