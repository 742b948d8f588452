/*
 * Renders items and placed blocks through the item and tile entity renderers registered during
 * Game.start. Each test checks the model, texture or matrix that DrawnModel.last() recorded for
 * the draw. start writes item and block json files in several folders under extendeditems, plus
 * saved poses for ruby, sword and shield. Each draw also checks that the renderer left the GL
 * stack depths at 0. The player's item in use selects the blocking poses and the bow's pull stage,
 * and stopUsing clears it after each test.
 */
package com.github.norlarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.FloatBuffer;
import java.nio.file.Path;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;
import net.minecraftforge.client.IItemRenderer.ItemRenderType;
import net.minecraftforge.client.MinecraftForgeClient;

import cpw.mods.fml.client.registry.ClientRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

import software.bernie.geckolib3.renderers.geo.DrawnModel;
import software.bernie.geckolib3.renderers.geo.ItemTransform;

/** Jobs 7 and 8: items and blocks drawn through the renderers the mod registered. */
class RenderingTest {

    /**
     * One temp directory, created before start and shared by every test.
     */
    @TempDir
    static Path game;
    static EntityClientPlayerMP player = new EntityClientPlayerMP();
    static Item ruby, sword, shield, gem, bow, lamp;

    @BeforeAll
    static void start() throws Exception {
        String ext = "config/extendeditems/";
        // No .geo.json for ruby's model: nothing centres it, so only its saved pose moves it.
        Game.write(game, ext + "item/ruby.json", "{\"id\":1001,\"name\":\"ruby\",\"model\":\"items/unshaped\"}");
        // Gem and gem_red share id 1000 and differ by metadata 0 and 3, so one item draws a
        // different model by stack damage; the lamp blocks do the same with 0 and 2.
        Game.write(game, ext + "item/gem.json", "{\"id\":1000,\"name\":\"gem\",\"model\":\"items/gem\",\"metadata\":0}");
        Game.write(game, ext + "item/gem_red.json", "{\"id\":1000,\"name\":\"gem_red\",\"model\":\"items/gem_red\",\"metadata\":3}");
        Game.write(game, ext + "sword/sword.json", "{\"id\":1002,\"name\":\"sword\",\"model\":\"items/sword\"}");
        Game.write(game, ext + "bow/bow.json", "{\"id\":1003,\"name\":\"bow\",\"model\":\"items/bow\"}");
        Game.write(game, ext + "shield/shield.json", "{\"id\":1007,\"name\":\"shield\",\"model\":\"items/shield\"}");
        Game.write(game, ext + "block/lamp.json", "{\"id\":900,\"name\":\"lamp\",\"metadata\":0,\"model\":\"blocks/lamp\"}");
        Game.write(game, ext + "block/lamp_blue.json", "{\"id\":900,\"name\":\"lamp_blue\",\"model\":\"blocks/lamp_blue\",\"metadata\":2}");
        // Ruby's inventory pose has tx 0.5, ry 90 and scale 2. The sword has equipped tx 1 and
        // inventory tz 0.25. The shield has equipped ty 1, blocking ty 3, first-person blocking tx
        // 2 and entity tz 4.
        Game.write(game, "config/geckoaddon/item_poses.properties", "ruby.inventory.tx=0.5\nruby.inventory.ry=90\n"
                + "ruby.inventory.scale=2\nsword.equipped.tx=1\nsword.inventory.tz=0.25\nshield.equipped.ty=1\n"
                + "shield.equipped_blocking.ty=3\nshield.first_person_blocking.tx=2\nshield.entity.tz=4\n");
        Game.start(game);
        Minecraft.func_71410_x().field_71439_g = player;
        // The index is the json id plus 256 (1001 gives 1257, 1007 gives 1263); the lamp is a
        // block, so its item sits at its own id 900.
        ruby = Item.field_77698_e[1257];
        gem = Item.field_77698_e[1256];
        sword = Item.field_77698_e[1258];
        bow = Item.field_77698_e[1259];
        shield = Item.field_77698_e[1263];
        lamp = Item.field_77698_e[900];
    }

    @AfterEach
    void stopUsing() { player.setItemInUse(null, 0); }

    /** Draws a stack as the game does, checks the GL stacks are back where they were, returns the draw. */
    static DrawnModel draw(Item item, int meta, ItemRenderType type) {
        ItemStack stack = new ItemStack(item, 1, meta);
        MinecraftForgeClient.getItemRenderer(stack, type).renderItem(type, stack);
        // Depth 0 means every matrix and attribute push the renderer made was popped.
        assertEquals(0, GL11.modelviewDepth());
        assertEquals(0, GL11.attribDepth());
        return DrawnModel.last();
    }

    @Test
    void savedPoseAndViewScaleApplyExceptInAutoPosedViews() throws Exception {
        // For ruby in inventory, the translation m[12] is the saved tx 0.5, unscaled. m[2] is -sin
        // 90 from the turn about Y, times scale 2, times the inventory view scale 2/3.
        float[] m = draw(ruby, 0, ItemRenderType.INVENTORY).matrix;
        assertEquals(0.5f, m[12], 1e-5f);
        assertEquals(-2f * 2f / 3f, m[2], 1e-5f); // turned 90 degrees about Y, scaled 2 x 2/3
        // Ruby has no equipped or entity pose, so m[0] is the view scale alone: 1.5 when equipped
        // and 1 on the ground.
        assertEquals(1.5f, draw(ruby, 0, ItemRenderType.EQUIPPED).matrix[0], 1e-5f);
        assertEquals(1f, draw(ruby, 0, ItemRenderType.ENTITY).matrix[0], 1e-5f);

        // In hand, the sword is drawn at its item transform's own tx, so its saved equipped tx of
        // 1 is not applied. In inventory, the saved tz 0.25 is added to the transform's tz, which
        // is scaled by 2/3.
        ItemTransform hand = Game.transform(sword, ItemRenderType.EQUIPPED);
        m = draw(sword, 0, ItemRenderType.EQUIPPED).matrix;
        assertEquals(hand.tx, m[12], 1e-5f);
        ItemTransform inv = Game.transform(sword, ItemRenderType.INVENTORY);
        m = draw(sword, 0, ItemRenderType.INVENTORY).matrix;
        assertEquals(0.25f + inv.tz * 2f / 3f, m[14], 1e-5f);
    }

    @Test
    void blockingViewsHaveTheirOwnPoses() {
        // For the shield, m[13] is ty: 1 from the equipped pose, and 3 from the blocking pose once
        // the shield is in use.
        assertEquals(1f, draw(shield, 0, ItemRenderType.EQUIPPED).matrix[13], 1e-5f);
        player.setItemInUse(new ItemStack(shield, 1, 0), 100);
        assertEquals(3f, draw(shield, 0, ItemRenderType.EQUIPPED).matrix[13], 1e-5f);
        // While blocking, first person uses its own blocking pose, tx 2.
        assertEquals(2f, draw(shield, 0, ItemRenderType.EQUIPPED_FIRST_PERSON).matrix[12], 1e-5f);
        player.setItemInUse(null, 0);
        // Forcing the blocking preview picks the blocking pose with nothing in use; it is turned
        // off again so later draws use the plain poses.
        ItemPoseConfig.setForceBlockingPreview(true);
        assertEquals(3f, draw(shield, 0, ItemRenderType.EQUIPPED).matrix[13], 1e-5f);
        ItemPoseConfig.setForceBlockingPreview(false);
        // The ground pose's tz of 4 shows in m[14].
        assertEquals(4f, draw(shield, 0, ItemRenderType.ENTITY).matrix[14], 1e-4f);
    }

    @Test
    void eachStackDrawsItsVariant() {
        // Meta 3 picks gem_red's model and texture and meta 0 the base gem; the lamp does the same
        // for meta 2 and 0.
        assertEquals("geckolib3:geo/items/gem_red.geo.json", draw(gem, 3, ItemRenderType.INVENTORY).model.toString());
        assertEquals("geckolib3:textures/items/gem_red.png", DrawnModel.last().texture.toString());
        assertEquals("geckolib3:geo/items/gem.geo.json", draw(gem, 0, ItemRenderType.INVENTORY).model.toString());
        assertEquals("geckolib3:geo/blocks/lamp_blue.geo.json", draw(lamp, 2, ItemRenderType.INVENTORY).model.toString());
        assertEquals("geckolib3:geo/blocks/lamp.geo.json", draw(lamp, 0, ItemRenderType.ENTITY).model.toString());

        // A block placed from a stack keeps that stack's variant: the meta 2 placement draws
        // lamp_blue, and the meta 0 one the base lamp texture.
        World world = new World();
        Minecraft.func_71410_x().field_71441_e = world;
        world.placeBlock(1, 2, 3, Block.field_71973_m[900], player, new ItemStack(lamp, 1, 2));
        world.placeBlock(4, 5, 6, Block.field_71973_m[900], player, new ItemStack(lamp, 1, 0));
        assertEquals("geckolib3:geo/blocks/lamp_blue.geo.json", drawPlaced(world.func_72796_p(1, 2, 3)).model.toString());
        assertEquals("geckolib3:textures/blocks/lamp.png", drawPlaced(world.func_72796_p(4, 5, 6)).texture.toString());
    }

    static DrawnModel drawPlaced(TileEntity te) {
        // Draws through the renderer bound to the tile entity's class, at its own coordinate
        // fields and partial tick 0; only the modelview depth is checked here.
        ClientRegistry.rendererFor(te).func_76894_a(te, te.field_70329_l, te.field_70330_m, te.field_70327_n, 0f);
        assertEquals(0, GL11.modelviewDepth());
        return DrawnModel.last();
    }

    @Test
    void aBowBeingDrawnShowsThePullStageForItsDrawTime() {
        // Ticks 1 and 13 give pulling_0, 14 and 17 give pulling_1, and 18 gives pulling_2, so each
        // pair brackets a stage boundary.
        String[] expected = {"bow", "bow_pulling_0", "bow_pulling_0", "bow_pulling_1", "bow_pulling_1", "bow_pulling_2"};
        int[] drawn = {0, 1, 13, 14, 17, 18};
        for (int i = 0; i < drawn.length; i++) {
            // The use count passed is what remains of 72000, so 72000 minus it is the number of
            // ticks drawn.
            player.setItemInUse(new ItemStack(bow, 1, 0), 72000 - drawn[i]);
            assertEquals("geckolib3:geo/items/" + expected[i] + ".geo.json",
                    draw(bow, 0, ItemRenderType.EQUIPPED).model.toString(), "drawn " + drawn[i]);
        }
    }

    @Test
    void firstPersonBowOffsetSitsBetweenThePullAndItsInverse() throws Exception {
        ItemTransform fp = Game.transform(bow, ItemRenderType.EQUIPPED_FIRST_PERSON);
        // With the bow's own transform undone, the unpulled draw has trace 4, as an identity or a
        // pure translation has.
        float noPull = trace(drawUndoing(fp));
        // Twenty ticks drawn.
        player.setItemInUse(new ItemStack(bow, 1, 0), 72000 - 20);
        float[] pulled = drawUndoing(fp);
        assertEquals(4f, noPull, 1e-4f);
        // Inverse * offset * pull is similar to the offset, so its trace is the offset's.
        GL11.glPushMatrix();
        GL11.glTranslatef(0.9F, -0.2F, 0.0F);
        GL11.glRotatef(8.0F, 1.0F, 0.0F, 0.0F);
        GL11.glRotatef(12.0F, 0.0F, 1.0F, 0.0F);
        GL11.glRotatef(18.0F, 0.0F, 0.0F, 1.0F);
        FloatBuffer buf = BufferUtils.createFloatBuffer(16);
        GL11.glGetFloat(GL11.GL_MODELVIEW_MATRIX, buf);
        float[] offset = new float[16];
        buf.get(offset);
        GL11.glPopMatrix();
        assertEquals(trace(offset), trace(pulled), 1e-4f);
        // The translation differs from the offset's, so what the wrapper adds is not the bare
        // offset but the offset wrapped by the pull and its inverse.
        assertNotEquals(offset[12], pulled[12], 1e-3f);
    }

    /** Draws the bow in first person inside the inverse of its own transform, so only what the wrapper adds is left. */
    static float[] drawUndoing(ItemTransform t) {
        GL11.glPushMatrix();
        // Undoes, in reverse order, a transform applied as a translate, then rotations about X, Y
        // and Z, then a scale; a zero scale in t gives an infinite factor.
        GL11.glScalef(1 / t.sx, 1 / t.sy, 1 / t.sz);
        GL11.glRotatef(-t.rz, 0, 0, 1);
        GL11.glRotatef(-t.ry, 0, 1, 0);
        GL11.glRotatef(-t.rx, 1, 0, 0);
        GL11.glTranslatef(-t.tx, -t.ty, -t.tz);
        ItemStack stack = new ItemStack(bow, 1, 0);
        MinecraftForgeClient.getItemRenderer(stack, ItemRenderType.EQUIPPED_FIRST_PERSON)
                .renderItem(ItemRenderType.EQUIPPED_FIRST_PERSON, stack);
        // The matrix is recorded at draw time, so popping first does not change what last()
        // returns.
        GL11.glPopMatrix();
        return DrawnModel.last().matrix;
    }

    /**
     * The trace is the sum of the diagonal; it is unchanged under conjugation, which is why the
     * bow test compares traces.
     */
    static float trace(float[] m) { return m[0] + m[5] + m[10] + m[15]; }
}
