package net.minecraft.client.gui;

import org.lwjgl.input.Keyboard;

/** Stand-in for Minecraft 1.6.4's GuiTextField: text, focus on click, typing at the end, backspace, max length. */
public class GuiTextField {

    private final FontRenderer font;
    public final int xPosition, yPosition, width, height;
    private String text = "";
    private int maxLength = 32;
    private boolean focused;

    public GuiTextField(FontRenderer font, int x, int y, int width, int height) {
        this.font = font;
        this.xPosition = x;
        this.yPosition = y;
        this.width = width;
        this.height = height;
    }

    /** Sets the max length. */
    public void func_73804_f(int max) {
        maxLength = max;
        if (text.length() > max) text = text.substring(0, max);
    }

    /** Sets the text. */
    public void func_73782_a(String s) { text = s.length() > maxLength ? s.substring(0, maxLength) : s; }

    /** The text. */
    public String func_73781_b() { return text; }

    /** Focused. */
    public boolean func_73806_l() { return focused; }

    /** Sets the focus. */
    public void func_73796_b(boolean f) { focused = f; }

    /** Types a key into a focused field. */
    public boolean func_73802_a(char c, int key) {
        if (!focused) return false;
        if (key == Keyboard.KEY_BACK) {
            if (text.length() > 0) text = text.substring(0, text.length() - 1);
        } else if (c >= ' ' && c != 127 && text.length() < maxLength) {
            text += c;
        }
        return true;
    }

    /** A click focuses the field when it is on it and unfocuses it otherwise. */
    public void func_73793_a(int x, int y, int button) {
        focused = x >= xPosition && x < xPosition + width && y >= yPosition && y < yPosition + height;
    }

    /** Draws the text. */
    public void func_73795_f() { font.func_78276_b(text, xPosition + 4, yPosition + (height - 8) / 2, 0xE0E0E0); }
}
