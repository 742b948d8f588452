package org.lwjgl.opengl;

/** Stand-in for LWJGL 2's GL13: texture units are not modelled. */
public class GL13 {

    public static final int GL_ACTIVE_TEXTURE = 0x84E0;

    public static void glActiveTexture(int unit) { }
}
