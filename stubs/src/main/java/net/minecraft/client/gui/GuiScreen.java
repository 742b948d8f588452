package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * Stand-in for Minecraft 1.6.4's GuiScreen: buttons, and the input queues read as the game reads
 * them. Mouse coordinates are screen coordinates.
 */
public class GuiScreen {

    /** The client. */
    public Minecraft field_73882_e;
    /** Width and height. */
    public int field_73880_f, field_73881_g;
    /** The buttons. */
    protected List field_73887_h = new ArrayList();
    /** The font renderer. */
    protected FontRenderer field_73886_k;
    private int heldButton = -1;

    /** Sets the client, size and font, then builds the screen. */
    public void func_73872_a(Minecraft mc, int width, int height) {
        field_73882_e = mc;
        field_73886_k = mc.field_71466_p;
        field_73880_f = width;
        field_73881_g = height;
        field_73887_h.clear();
        func_73866_w_();
    }

    /** Builds the screen. */
    public void func_73866_w_() { }

    /** The screen is closed. */
    public void func_73874_b() { }

    /** Draws the screen: its buttons. */
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        for (Object o : field_73887_h) ((GuiButton) o).func_73737_a(field_73882_e, mouseX, mouseY);
    }

    /** A key is typed; Escape closes the screen. */
    protected void func_73869_a(char c, int key) {
        if (key == Keyboard.KEY_ESCAPE) field_73882_e.func_71373_a(null);
    }

    /** A mouse button is pressed; the left one presses the buttons under it. */
    protected void func_73864_a(int x, int y, int button) {
        if (button != 0) return;
        for (Object o : new ArrayList(field_73887_h)) {
            GuiButton b = (GuiButton) o;
            if (b.func_73736_c(field_73882_e, x, y)) func_73875_a(b);
        }
    }

    /** A mouse button is released. */
    protected void func_73879_b(int x, int y, int button) { }

    /** The mouse moves with a button held. */
    protected void func_85041_a(int x, int y, int button, long timeSinceClick) { }

    /** A button was pressed. */
    protected void func_73875_a(GuiButton button) { }

    /** Takes the queued mouse, then keyboard events. */
    public void func_73862_m() {
        while (Mouse.next()) func_73867_d();
        while (Keyboard.next()) func_73860_n();
    }

    /** Takes the current mouse event. */
    public void func_73867_d() {
        int x = Mouse.getEventX(), y = Mouse.getEventY(), button = Mouse.getEventButton();
        if (button >= 0 && Mouse.getEventButtonState()) {
            heldButton = button;
            func_73864_a(x, y, button);
        } else if (button >= 0) {
            heldButton = -1;
            func_73879_b(x, y, button);
        } else if (heldButton >= 0) {
            func_85041_a(x, y, heldButton, 0L);
        }
    }

    /** Takes the current keyboard event. */
    public void func_73860_n() {
        if (Keyboard.getEventKeyState()) func_73869_a(Keyboard.getEventCharacter(), Keyboard.getEventKey());
    }

    /** Draws the dimmed background. */
    public void func_73873_v_() { }

    /** Whether the screen pauses the game. */
    public boolean func_73868_f() { return true; }

    /** Fills a rectangle. */
    public static void func_73734_a(int x1, int y1, int x2, int y2, int color) { }
}
