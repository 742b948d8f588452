package com.github.norlarel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.item.Item;
import net.minecraftforge.client.IItemRenderer.ItemRenderType;

import software.bernie.geckolib3.renderers.geo.ItemTransform;

/** Test helper: a game directory, the start through the launcher with its output, and item transforms. */
final class Game {

    static host.Launcher launcher;

    /** Writes a file under the game directory. */
    static void write(Path game, String rel, String text) throws Exception {
        Path p = game.resolve(rel);
        Files.createDirectories(p.getParent());
        Files.write(p, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the mod on the game directory and returns what it printed. */
    static String start(Path game) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            launcher = host.Launcher.start(game.toFile());
        } finally {
            System.setOut(out);
        }
        return buf.toString("UTF-8");
    }

    /** The gecko item's transform for a view. */
    static ItemTransform transform(Item item, ItemRenderType type) throws Exception {
        return (ItemTransform) item.getClass().getMethod("transform", ItemRenderType.class).invoke(item, type);
    }

    private Game() { }
}
