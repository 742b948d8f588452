package org.lwjgl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** Stand-in for LWJGL 2's BufferUtils. */
public class BufferUtils {

    /** A direct float buffer in native order. */
    public static FloatBuffer createFloatBuffer(int size) {
        return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
