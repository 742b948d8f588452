package net.minecraft.client.renderer;

/** Stand-in for Minecraft 1.6.4's OpenGlHelper: the two texture units. */
public class OpenGlHelper {

    /** GL_TEXTURE0. */
    public static int field_77478_a = 33984;
    /** GL_TEXTURE1, the lightmap. */
    public static int field_77476_b = 33985;
}
