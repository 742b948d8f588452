package org.lwjgl.input;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stand-in for LWJGL 2's Keyboard (a device stand-in): key state and an event queue that the host
 * fills with {@link #addEvent}.
 */
public class Keyboard {

    public static final int KEY_ESCAPE = 1;
    public static final int KEY_BACK = 14;
    public static final int KEY_P = 25;
    public static final int KEY_RETURN = 28;
    public static final int KEY_LCONTROL = 29;
    public static final int KEY_F = 33;
    public static final int KEY_LSHIFT = 42;
    public static final int KEY_RSHIFT = 54;
    public static final int KEY_RCONTROL = 157;

    private static final boolean[] DOWN = new boolean[256];
    private static final Deque<Object[]> EVENTS = new ArrayDeque<Object[]>();
    private static Object[] event;

    /** A key goes down (with the character it types) or up. */
    public static void addEvent(int key, char c, boolean down) {
        DOWN[key] = down;
        EVENTS.add(new Object[]{key, c, down});
    }

    public static boolean isKeyDown(int key) { return DOWN[key]; }

    /** Moves to the next queued event; false when there is none. */
    public static boolean next() {
        event = EVENTS.poll();
        return event != null;
    }

    public static int getEventKey() { return (Integer) event[0]; }

    public static char getEventCharacter() { return (Character) event[1]; }

    public static boolean getEventKeyState() { return (Boolean) event[2]; }
}
