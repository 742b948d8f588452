package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;

/** Stand-in for Minecraft 1.6.4's DynamicTexture: the image's ARGB pixels, and a count of uploads. */
public class DynamicTexture {

    public final int width, height;
    private final int[] data;
    public int uploads;

    public DynamicTexture(BufferedImage image) {
        width = image.getWidth();
        height = image.getHeight();
        data = image.getRGB(0, 0, width, height, null, 0, width);
    }

    /** The pixels, row by row. */
    public int[] func_110565_c() { return data; }

    /** Uploads the pixels to the GPU. */
    public void func_110564_a() { uploads++; }
}
