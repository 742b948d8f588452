package com.github.norlarel;

import cpw.mods.fml.common.ITickHandler;
import cpw.mods.fml.common.TickType;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.EnumSet;

import javax.imageio.ImageIO;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.ResourceLocation;

/**
 * Animates a portal glow on several block textures: loads the frames
 * {@code textures/effects/portal_glow/frame*.png}, registers each target texture
 * as a {@link DynamicTexture}, and on every client tick copies the current frame
 * into the glow band of each target and re-uploads it.
 */
public final class PortalGlowAnimator implements ITickHandler {

    private static final class Target {
        final ResourceLocation location;
        final int              width;   // full atlas width (px)
        final int              glowY;   // top of glow band within the atlas (px)
        Target(String path, int width, int glowY) {
            this.location = new ResourceLocation("geckolib3", path);
            this.width = width;
            this.glowY = glowY;
        }
    }

    // each glow band is FRAME_SIZE x FRAME_SIZE
    private static final Target[] TARGETS = new Target[] {
        new Target("textures/block/blocks/kblock123.png", 256, 256),
        new Target("textures/block/blocks/kblock124.png", 256, 256),
        new Target("textures/block/blocks/kblock125.png", 256, 256),
        new Target("textures/block/blocks/kblock126.png", 512, 512),
    };
    private static final int FRAME_SIZE = 256;
    private static final int FRAME_COUNT = 20;
    /**
     * frame = (ms / 100) % 20, a 2-second cycle; e.g. 12,345 ms → 123 % 20 = 3.
     */
    private static final int FRAME_MS    = 100; // 10 fps

    private DynamicTexture[] textures;
    private int[][]          frames;
    private boolean          ready     = false;
    private boolean          failed    = false;
    private int              lastFrame = -1;

    @Override
    public void tickStart(EnumSet<TickType> types, Object... tickData) { /* frame written on tickEnd */ }

    @Override
    public void tickEnd(EnumSet<TickType> types, Object... tickData) {
        // failed is permanent: setup is never retried after one failure.
        if (failed) return;
        // Only touch textures once a world is loaded.
        if (net.minecraft.client.Minecraft.func_71410_x().field_71441_e == null) return;
        if (!ready) {
            setup();
            if (!ready) return;
        }
        int frame = (int) ((System.currentTimeMillis() / FRAME_MS) % FRAME_COUNT);
        // Client ticks run at 20 per second and frames change at 10 fps, so roughly every other
        // tick repaints.
        if (frame == lastFrame) return;
        lastFrame = frame;
        paintFrame(frame);
    }

    @Override public EnumSet<TickType> ticks()  { return EnumSet.of(TickType.CLIENT); }
    @Override public String getLabel()           { return "PortalGlowAnimator"; }

    private void setup() {
        try {
            frames = new int[FRAME_COUNT][];
            for (int i = 0; i < FRAME_COUNT; i++) {
                BufferedImage img = readImage(
                    new ResourceLocation("geckolib3", "textures/effects/portal_glow/frame" + i + ".png"));
                // Only the top-left 256×256 square of each frame image is read.
                frames[i] = img.getRGB(0, 0, FRAME_SIZE, FRAME_SIZE, null, 0, FRAME_SIZE);
            }
            textures = new DynamicTexture[TARGETS.length];
            for (int i = 0; i < TARGETS.length; i++) {
                BufferedImage base = readImage(TARGETS[i].location);
                DynamicTexture tex = new DynamicTexture(base);
                net.minecraft.client.Minecraft.func_71410_x()
                    .func_110434_K().func_110579_a(TARGETS[i].location, tex);
                textures[i] = tex;
            }
            // Set only after all frames and targets have loaded; any exception leaves ready false
            // and sets failed.
            ready = true;
        } catch (Throwable t) {
            failed = true;
            System.err.println("[GeckolibAddon] PortalGlowAnimator setup failed: " + t);
        }
    }

    private void paintFrame(int frameIndex) {
        int[] frame = frames[frameIndex];
        for (int i = 0; i < TARGETS.length; i++) {
            Target t = TARGETS[i];
            int[] data = textures[i].func_110565_c();
            for (int row = 0; row < FRAME_SIZE; row++) {
                // Worked number for target 0, row 0: destination index (256 + 0) × 256 = 65,536.
                System.arraycopy(frame, row * FRAME_SIZE, data, (t.glowY + row) * t.width, FRAME_SIZE);
            }
            // Uploads once per target, after all rows have been copied.
            textures[i].func_110564_a();
        }
    }

    /** Reads an image through the resource manager and decodes it with ImageIO. */
    private static BufferedImage readImage(ResourceLocation loc) throws Exception {
        InputStream in = net.minecraft.client.Minecraft.func_71410_x()
            .func_110442_L().func_110536_a(loc).func_110527_b();
        try {
            return ImageIO.read(in);
        } finally {
            // Closes the stream even when decoding throws.
            in.close();
        }
    }
}
