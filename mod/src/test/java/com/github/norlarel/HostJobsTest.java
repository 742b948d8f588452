/*
 * Starts the mod once on a temporary game directory holding an item (id 1001), a sword (1002) and
 * a block (900), with System.out already pointed at a shared buffer. The tests then check the
 * console filter, the pose reload command, how a placed block keeps its type, the stat sync packet
 * and the animated portal textures. They share the launcher, the buffer, the item table and the
 * pose file, and each test that reads the buffer resets it first.
 */
package com.github.norlarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPOutputStream;

import cpw.mods.fml.common.network.NetworkRegistry;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.packet.Packet132TileEntityData;
import net.minecraft.network.packet.Packet250CustomPayload;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1, 8 (world), 10, 11, 12 and 13 through the stand-in host. */
class HostJobsTest {

    @TempDir
    static Path game;
    static ByteArrayOutputStream console = new ByteArrayOutputStream();
    static PrintStream realOut = System.out;
    static Minecraft mc = Minecraft.func_71410_x();
    static Item ruby;
    static ItemSword sword;

    @BeforeAll
    static void start() throws Exception {
        String ext = "config/extendeditems/";
        Game.write(game, ext + "item/ruby.json", "{\"id\":1001,\"name\":\"ruby\",\"model\":\"items/ruby\",\"stacksize\":16}");
        Game.write(game, ext + "sword/sword.json", "{\"id\":1002,\"name\":\"sword\",\"model\":\"items/sword\"}");
        Game.write(game, ext + "block/lamp.json", "{\"id\":900,\"name\":\"lamp\",\"metadata\":0,\"model\":\"blocks/lamp\"}");
        // Redirected before the launch so the output filter set up during start wraps this buffer.
        System.setOut(new PrintStream(console, true, "UTF-8"));
        Game.launcher = host.Launcher.start(game.toFile());
        // JSON ids sit 256 slots higher in the item table: 1001 + 256 = 1257, 1002 + 256 = 1258.
        ruby = Item.field_77698_e[1257];
        sword = (ItemSword) Item.field_77698_e[1258];
    }

    static String consoleText() throws Exception { return console.toString("UTF-8"); }

    @Test
    void noisyCreeperWarningsAreDroppedFromTheConsole() throws Exception {
        console.reset();
        System.out.println("[Client] Could not load animation: creeper_idle, using none");
        System.out.println("keep: creeper_idle loaded");
        // A dropped message split over two print calls is still dropped, and several lines in one
        // call are judged one by one; the unfinished "prompt> " line passes once flushed.
        System.out.print("split Could not load anim");
        System.out.println("ation: creeper_walk in two prints");
        System.out.print("Could not load animation: creeper_walk\nlast line\nprompt> ");
        System.out.flush();
        assertEquals("keep: creeper_idle loaded\nlast line\nprompt> ", consoleText());
    }

    @Test
    void geckoreloadRereadsThePoseFileAndSaysSo() throws Exception {
        Path file = game.resolve("config/geckoaddon_poses.properties");
        assertTrue(Files.isRegularFile(file));
        Files.write(file, "sword.equipped.tx=2\n".getBytes("UTF-8"));
        console.reset();
        Game.launcher.command("geckoreload");
        assertTrue(consoleText().contains("[GeckolibAddon] позы перезагружены"), consoleText());
        assertEquals(2f, PoseConfig.f("sword", "equipped", "tx", 0f));
        // After the save and reload, fi returns 3 for "меч", so the per-item value wins over the
        // sword value 2.
        PoseConfig.setItem("меч", "equipped", "tx", 3f); // a per-item override, saved and read back
        PoseConfig.save();
        Game.launcher.command("geckoreload");
        assertEquals(3f, PoseConfig.fi("меч", "sword", "equipped", "tx", 0f));

        // Swapping the file for a directory of the same name makes the next reread fail.
        Files.delete(file);
        Files.createDirectory(file);
        console.reset();
        Game.launcher.command("/geckoreload");
        assertTrue(consoleText().contains("[GeckolibAddon] не удалось перезагрузить (см. лог)"), consoleText());
        // A failed reload keeps what was loaded before, so the sword's tx is still 2.
        assertEquals(2f, PoseConfig.f("sword", "equipped", "tx", 0f));
    }

    @Test
    void aPlacedBlockKeepsItsTypeThroughNbtAndTheDescriptionPacket() {
        World world = new World();
        Block lamp = Block.field_71973_m[900];
        world.placeBlock(0, 64, 0, lamp, new EntityClientPlayerMP(), new ItemStack(Item.field_77698_e[900], 1, 7));
        TileEntity te = world.func_72796_p(0, 64, 0);
        assertEquals("com.github.norlarel.gen.GeckoVariantBlockTEGen", te.getClass().getName());
        assertEquals(7, BlockMetadataVariants.readType(te));

        NBTTagCompound nbt = new NBTTagCompound();
        // Writing stores the type under GeckoType and the id tag GeckoVariantBlockTE, not the
        // generated class name.
        te.func_70310_b(nbt);
        assertEquals(7, nbt.func_74762_e("GeckoType"));
        assertEquals("GeckoVariantBlockTE", nbt.func_74779_i("id"));
        // A fresh tile entity from the block reads the type 7 and the placed height 64 back from
        // that compound.
        TileEntity loaded = lamp.func_72274_a(world);
        loaded.func_70307_a(nbt);
        assertEquals(7, BlockMetadataVariants.readType(loaded));
        assertEquals(64, loaded.field_70330_m);

        // Made without a world, this one gets its type only from the description packet the placed
        // one sends.
        TileEntity client = lamp.func_72274_a(null);
        client.onDataPacket(null, (Packet132TileEntityData) te.func_70319_e());
        assertEquals(7, BlockMetadataVariants.readType(client));
    }

    /**
     * Builds a gzip-compressed payload for the GeckoAddon channel: a byte 0, the entry count, then
     * the ints. Each entry is four ints: table slot, damage, durability, stack size.
     */
    static Packet250CustomPayload sync(int count, int... ints) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(new GZIPOutputStream(bytes));
        out.writeByte(0);
        out.writeInt(count);
        for (int i : ints) out.writeInt(i);
        out.close();
        return new Packet250CustomPayload("GeckoAddon", bytes.toByteArray());
    }

    @Test
    void itemStatSyncPacketChangesStatsAndLeavesSentinels() throws Exception {
        // Integer.MIN_VALUE leaves that stat as it was.
        int keep = Integer.MIN_VALUE;
        NetworkRegistry.handlePacket(null, sync(4,
                1258, 9, 1200, keep,
                31999, 1, 1, 1,
                -1, 1, 1, 1,
                1257, 5, keep, 8), null);
        assertEquals(9f, sword.getDamage());
        assertEquals(1200, sword.maxDamage);
        assertEquals(1, sword.maxStackSize);
        assertEquals(8, ruby.maxStackSize);
        assertEquals(0, ruby.maxDamage);
    }

    @Test
    void anOversizePayloadChangesNothing() throws Exception {
        // One entry more than the table has slots, each asking for ruby stack size 3; the ruby
        // keeps 16, so none is applied.
        int[] entries = new int[4 * (Item.field_77698_e.length + 1)];
        for (int i = 0; i < entries.length; i += 4) {
            entries[i] = 1257;
            entries[i + 1] = entries[i + 2] = Integer.MIN_VALUE;
            entries[i + 3] = 3;
        }
        PrintStream err = System.err;
        System.setErr(new PrintStream(new ByteArrayOutputStream()));
        try {
            NetworkRegistry.handlePacket(null, sync(Item.field_77698_e.length + 1, entries), null);
        } finally {
            System.setErr(err);
        }
        assertEquals(16, ruby.maxStackSize);
    }

    /**
     * Expected colour of frame f: opaque, red channel f + 1, e.g. frame 0 gives 0xFF010000, frame
     * 19 gives 0xFF140000.
     */
    static int argb(int frame) { return 0xFF000000 | ((frame + 1) << 16); }

    @Test
    void portalGlowCopiesTheCurrentFrameIntoEachTextureOnceAWorldIsLoaded() throws Exception {
        mc.field_71441_e = null;
        mc.func_71407_l();
        assertTrue(mc.func_110434_K().loaded.isEmpty());

        mc.field_71441_e = new World();
        // The frame is ms / 100 % 20, e.g. 12345 gives 123 % 20 = 3; reading the time on both
        // sides allows for a frame change during the tick.
        long t0 = System.currentTimeMillis();
        mc.func_71407_l();
        long t1 = System.currentTimeMillis();
        String[] names = {"kblock123", "kblock124", "kblock125", "kblock126"};
        int[] glowY = {256, 256, 256, 512};
        for (int i = 0; i < 4; i++) {
            DynamicTexture tex = mc.func_110434_K().loaded.get(
                    new ResourceLocation("geckolib3", "textures/block/blocks/" + names[i] + ".png"));
            int[] data = tex.func_110565_c();
            int pixel = data[(glowY[i] + 100) * tex.width + 100];
            assertTrue(pixel == argb((int) (t0 / 100 % 20)) || pixel == argb((int) (t1 / 100 % 20)), "" + pixel);
            // The 256x256 glow square holds one colour corner to corner, the row above it stays 0,
            // and each texture was uploaded once.
            assertEquals(data[glowY[i] * tex.width], data[(glowY[i] + 255) * tex.width + 255]);
            assertEquals(0, data[(glowY[i] - 1) * tex.width]);
            assertEquals(1, tex.uploads);
        }
        DynamicTexture first = mc.func_110434_K().loaded.get(
                new ResourceLocation("geckolib3", "textures/block/blocks/kblock123.png"));
        int before = first.func_110565_c()[300 * 256];
        // 150 ms passes at least one 100 ms frame but stays short of the 2000 ms cycle, so the
        // next tick must upload a different frame.
        Thread.sleep(150);
        mc.func_71407_l();
        assertEquals(2, first.uploads);
        assertTrue(before != first.func_110565_c()[300 * 256]);
    }
}
