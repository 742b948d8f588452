package org.lwjgl.opengl;

import java.nio.FloatBuffer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for LWJGL 2's GL11 (a renderer stand-in): a real modelview matrix stack (column-major,
 * as GL keeps it), the attribute stack depth and the enabled capabilities. Nothing is drawn;
 * popping an empty stack throws.
 */
public class GL11 {

    public static final int GL_LINES = 0x0001;
    public static final int GL_LIGHTING = 0x0B50;
    public static final int GL_DEPTH_TEST = 0x0B71;
    public static final int GL_MODELVIEW_MATRIX = 0x0BA6;
    public static final int GL_TEXTURE_2D = 0x0DE1;
    public static final int GL_LIGHT0 = 0x4000;
    public static final int GL_LIGHT1 = 0x4001;
    public static final int GL_TEXTURE_BINDING_2D = 0x8069;
    public static final int GL_ALL_ATTRIB_BITS = 0x000FFFFF;

    private static float[] matrix = identity();
    private static final Deque<float[]> MATRICES = new ArrayDeque<float[]>();
    private static int attribDepth;
    private static final Set<Integer> ENABLED = new HashSet<Integer>();

    private static float[] identity() { return new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}; }

    /** Depth of the modelview stack: pushes not yet popped. */
    public static int modelviewDepth() { return MATRICES.size(); }

    /** Depth of the attribute stack. */
    public static int attribDepth() { return attribDepth; }

    public static void glPushMatrix() { MATRICES.push(matrix.clone()); }

    public static void glPopMatrix() {
        if (MATRICES.isEmpty()) throw new IllegalStateException("GL_STACK_UNDERFLOW: modelview");
        matrix = MATRICES.pop();
    }

    public static void glPushAttrib(int mask) { attribDepth++; }

    public static void glPopAttrib() {
        if (attribDepth == 0) throw new IllegalStateException("GL_STACK_UNDERFLOW: attributes");
        attribDepth--;
    }

    /** M = M * T(x, y, z). */
    public static void glTranslatef(float x, float y, float z) {
        for (int i = 0; i < 4; i++) matrix[12 + i] += matrix[i] * x + matrix[4 + i] * y + matrix[8 + i] * z;
    }

    /** M = M * S(x, y, z). */
    public static void glScalef(float x, float y, float z) {
        for (int i = 0; i < 4; i++) {
            matrix[i] *= x;
            matrix[4 + i] *= y;
            matrix[8 + i] *= z;
        }
    }

    /** M = M * R(angle in degrees about the axis (x, y, z)). */
    public static void glRotatef(float angle, float x, float y, float z) {
        float len = (float) Math.sqrt(x * x + y * y + z * z);
        if (len == 0) return;
        x /= len; y /= len; z /= len;
        float c = (float) Math.cos(Math.toRadians(angle)), s = (float) Math.sin(Math.toRadians(angle)), t = 1 - c;
        float[] r = {
                t * x * x + c, t * x * y + s * z, t * x * z - s * y, 0,
                t * x * y - s * z, t * y * y + c, t * y * z + s * x, 0,
                t * x * z + s * y, t * y * z - s * x, t * z * z + c, 0,
                0, 0, 0, 1};
        float[] m = new float[16];
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                float sum = 0;
                for (int k = 0; k < 4; k++) sum += matrix[k * 4 + row] * r[col * 4 + k];
                m[col * 4 + row] = sum;
            }
        }
        matrix = m;
    }

    /** Writes the modelview matrix from the buffer's position on, leaving the position where it is. */
    public static void glGetFloat(int pname, FloatBuffer buf) {
        if (pname != GL_MODELVIEW_MATRIX) return;
        for (int i = 0; i < 16; i++) buf.put(buf.position() + i, matrix[i]);
    }

    public static int glGetInteger(int pname) { return 0; }

    public static void glEnable(int cap) { ENABLED.add(cap); }

    public static void glDisable(int cap) { ENABLED.remove(cap); }

    public static boolean glIsEnabled(int cap) { return ENABLED.contains(cap); }

    public static void glBindTexture(int target, int texture) { }

    public static void glColor4f(float r, float g, float b, float a) { }

    public static void glColor3f(float r, float g, float b) { }

    public static void glLineWidth(float width) { }

    public static void glBegin(int mode) { }

    public static void glEnd() { }

    public static void glVertex3f(float x, float y, float z) { }
}
