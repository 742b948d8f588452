package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft 1.6.4's FontRenderer: records the strings drawn in a frame; every character is 6 px wide. */
public class FontRenderer {

    /** The strings drawn since the frame began. */
    public final List<String> drawn = new ArrayList<String>();

    /** Draws a string. */
    public int func_78276_b(String text, int x, int y, int color) {
        drawn.add(text);
        return x + func_78256_a(text);
    }

    /** Draws a string with a shadow. */
    public int func_78261_a(String text, int x, int y, int color) { return func_78276_b(text, x, y, color); }

    /** The width of a string. */
    public int func_78256_a(String text) { return text == null ? 0 : 6 * text.length(); }
}
