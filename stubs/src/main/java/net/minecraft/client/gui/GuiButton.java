package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

/** Stand-in for Minecraft 1.6.4's GuiButton: id, position, size, label, enabled. */
public class GuiButton {

    /** The id. */
    public int field_73741_f;
    public int xPosition, yPosition, width, height;
    /** The label. */
    public String field_73744_e;
    /** Enabled. */
    public boolean field_73742_g = true;

    public GuiButton(int id, int x, int y, int width, int height, String label) {
        this.field_73741_f = id;
        this.xPosition = x;
        this.yPosition = y;
        this.width = width;
        this.height = height;
        this.field_73744_e = label;
    }

    /** Draws the button: its label. */
    public void func_73737_a(Minecraft mc, int mouseX, int mouseY) {
        mc.field_71466_p.func_78276_b(field_73744_e, xPosition + 4, yPosition + (height - 8) / 2, 0xFFFFFF);
    }

    /** True when an enabled button is under the click. */
    public boolean func_73736_c(Minecraft mc, int x, int y) {
        return field_73742_g && x >= xPosition && y >= yPosition && x < xPosition + width && y < yPosition + height;
    }
}
