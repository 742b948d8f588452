package org.lwjgl.input;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stand-in for LWJGL 2's Mouse (a device stand-in): position, button state, wheel and an event
 * queue that the host fills with {@link #addEvent}. Positions are screen coordinates.
 */
public class Mouse {

    private static final boolean[] DOWN = new boolean[8];
    private static final Deque<int[]> EVENTS = new ArrayDeque<int[]>();
    private static int[] event;
    private static int x, y, wheel;

    /**
     * The mouse moves to (x, y); button 0.. goes down or up there, or -1 for a move; dWheel is the
     * wheel turn.
     */
    public static void addEvent(int button, boolean down, int x, int y, int dWheel) {
        if (button >= 0) DOWN[button] = down;
        Mouse.x = x;
        Mouse.y = y;
        wheel += dWheel;
        EVENTS.add(new int[]{button, down ? 1 : 0, x, y, dWheel});
    }

    /** Moves to the next queued event; false when there is none. */
    public static boolean next() {
        event = EVENTS.poll();
        return event != null;
    }

    public static int getEventButton() { return event[0]; }

    public static boolean getEventButtonState() { return event[1] != 0; }

    public static int getEventX() { return event[2]; }

    public static int getEventY() { return event[3]; }

    public static int getEventDWheel() { return event[4]; }

    public static int getX() { return x; }

    public static int getY() { return y; }

    public static boolean isButtonDown(int button) { return DOWN[button]; }

    /** The wheel turn since the last call. */
    public static int getDWheel() {
        int w = wheel;
        wheel = 0;
        return w;
    }
}
