package net.minecraft.client;

import cpw.mods.fml.common.ITickHandler;
import cpw.mods.fml.common.TickType;
import cpw.mods.fml.common.registry.TickRegistry;

import java.util.EnumSet;

import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.EntityRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.ResourceManager;
import net.minecraft.util.Timer;
import net.minecraft.world.World;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * Stand-in for Minecraft 1.6.4's client: player, world, open screen, font and entity renderer,
 * timer, resources and textures. {@link #func_71407_l} is one client tick and {@link #func_71411_J}
 * one frame; the host calls them.
 */
public class Minecraft {

    private static final Minecraft INSTANCE = new Minecraft();

    /** The player, null before one joins. */
    public EntityClientPlayerMP field_71439_g;
    /** The world, null before one is loaded. */
    public World field_71441_e;
    /** The open screen, or null. */
    public GuiScreen field_71462_r;
    public final FontRenderer field_71466_p = new FontRenderer();
    public final EntityRenderer field_71460_t = new EntityRenderer();
    public final Timer timer = new Timer();
    public int displayWidth = 854, displayHeight = 480;
    private final ResourceManager resourceManager = new ResourceManager();
    private final TextureManager textureManager = new TextureManager();

    /** The client. */
    public static Minecraft func_71410_x() { return INSTANCE; }

    /** The resource manager. */
    public ResourceManager func_110442_L() { return resourceManager; }

    /** The texture manager. */
    public TextureManager func_110434_K() { return textureManager; }

    /** Opens a screen, closing the one open; null only closes. */
    public void func_71373_a(GuiScreen screen) {
        if (field_71462_r != null) field_71462_r.func_73874_b();
        field_71462_r = screen;
        if (screen != null) screen.func_73872_a(this, displayWidth, displayHeight);
    }

    /** One client tick: client tick handlers start, the open screen (or the game) takes the input, handlers end. */
    public void func_71407_l() {
        EnumSet<TickType> client = EnumSet.of(TickType.CLIENT);
        for (ITickHandler h : TickRegistry.CLIENT.toArray(new ITickHandler[0])) h.tickStart(client);
        if (field_71462_r != null) {
            field_71462_r.func_73862_m();
        } else {
            while (Keyboard.next()) { }
            while (Mouse.next()) { }
        }
        for (ITickHandler h : TickRegistry.CLIENT.toArray(new ITickHandler[0])) h.tickEnd(client);
    }

    /** One frame: a tick, then the open screen drawn at the mouse position. */
    public void func_71411_J() {
        func_71407_l();
        if (field_71462_r != null) {
            field_71466_p.drawn.clear();
            field_71462_r.func_73863_a(Mouse.getX(), Mouse.getY(), timer.field_74281_c);
        }
    }
}
