/*
 * Writes one JSON file per definition under config/extendeditems, in folders named by kind, then
 * starts the mod once and keeps its printed log for every test. The tests read back what that
 * single start built: the item and block tables, the metadata variants, the hand and display
 * transforms, and the bow pull models. A game item placed at id 5 beforehand gives one file a
 * taken slot.
 */
package com.github.norlarel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraftforge.client.IItemRenderer.ItemRenderType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import software.bernie.geckolib3.renderers.geo.ItemTransform;

/** Jobs 2 to 6: one start on JSON files of every type, then what the item and block lists hold. */
class ItemsFromJsonTest {

    @TempDir
    static Path game;
    static String log;

    @BeforeAll
    static void start() throws Exception {
        // Fills slot 261 (5 + 256), the slot taken.json's id 5 needs.
        new Item(5); // an item the game already has at id 5
        String ext = "config/extendeditems/";
        Game.write(game, ext + "item/gem.json", "{\"id\":1000,\"name\":\"gem\",\"model\":\"items/gem\",\"metadata\":0}");
        // A second file with id 1000 and metadata 3 becomes a variant of gem rather than being
        // refused, and its model is given as an object with a name.
        Game.write(game, ext + "item/red/gem_red.json", "{\"id\":1000,\"name\":\"gem_red\",\"model\":{\"name\":\"items/gem_red\"},\"metadata\":3}");
        Game.write(game, ext + "item/opal.json", "{\"id\":1008,\"name\":\"opal\",\"model\":\"items/gem\"}");
        // The folder name Misc differs only in case from misc below, and this ruby still
        // registers.
        Game.write(game, ext + "Misc/ruby.json", "{\"id\":1001,\"name\":\"ruby\",\"model\":\"items/ruby\",\"stacksize\":16,\"durability\":50}");
        Game.write(game, ext + "sword/sword.json", "{\"id\":1002,\"name\":\"sword\",\"model\":\"items/sword\",\"damage\":7.5,\"durability\":900}");
        Game.write(game, ext + "bow/bow.json", "{\"id\":1003,\"name\":\"bow\",\"model\":\"items/bow\",\"durability\":500}");
        Game.write(game, ext + "bow/bow2.json", "{\"id\":1004,\"name\":\"bow2\",\"model\":\"items/bow2\"}");
        Game.write(game, ext + "armor/helmet.json", "{\"id\":1005,\"name\":\"helmet\",\"model\":\"armor/helmet\",\"durability\":330}");
        Game.write(game, ext + "armor/chest.json", "{\"id\":1006,\"name\":\"chest\",\"model\":\"armor/helmet\",\"armortype\":1,\"durability\":5,\"defence\":6}");
        Game.write(game, ext + "shield/shield.json", "{\"id\":1007,\"name\":\"shield\",\"model\":\"items/shield\"}");
        String lamp = "\"hardness\":2.5,\"resistance\":10,\"model\":\"blocks/lamp";
        Game.write(game, ext + "block/lamp.json", "{\"id\":900,\"name\":\"lamp\",\"metadata\":0," + lamp + "\"}");
        Game.write(game, ext + "block/lamp_blue.json", "{\"id\":900,\"name\":\"lamp_blue\",\"metadata\":2," + lamp + "_blue\"}");
        // These five are the skipped files: a taken id, no id, broken JSON, and the refused ids
        // -300 and 4096.
        Game.write(game, ext + "misc/taken.json", "{\"id\":5,\"name\":\"taken\"}");
        Game.write(game, ext + "misc/noid.json", "{\"name\":\"noid\"}");
        Game.write(game, ext + "misc/bad.json", "{\"id\":1010,");
        Game.write(game, ext + "misc/below.json", "{\"id\":-300,\"name\":\"below\"}");
        Game.write(game, ext + "block/beyond.json", "{\"id\":4096,\"name\":\"beyond\"}");
        log = Game.start(game);
    }

    /**
     * JSON item ids map to slot id + 256, e.g. 1001 to 1257; blocks are not shifted, so the lamp's
     * item sits at slot 900.
     */
    static Item item(int id) { return Item.field_77698_e[256 + id]; }

    @Test
    void everyTypeIsRegisteredWithItsNameTabAndStats() {
        // The twelve files up to lamp_blue register, variants included; the five after it are
        // skipped.
        assertTrue(log.contains("ГОТОВО: зарегано=12 пропущено=5"), log);

        Item ruby = item(1001);
        assertEquals("item.ruby", ruby.unlocalizedName);
        assertSame(CreativeTabs.field_78026_f, ruby.creativeTab);
        assertEquals(16, ruby.maxStackSize);
        assertEquals(50, ruby.maxDamage);

        ItemSword sword = (ItemSword) item(1002);
        assertEquals(7.5f, sword.getDamage());
        assertEquals(900, sword.maxDamage);
        assertSame(CreativeTabs.field_78037_j, sword.creativeTab);

        assertEquals(500, item(1003).maxDamage);
        // Without durability, a bow gets 384 and a shield 336.
        assertEquals(384, item(1004).maxDamage);
        assertEquals(336, item(1007).maxDamage);
        assertSame(CreativeTabs.field_78037_j, item(1007).creativeTab);

        ItemArmor helmet = (ItemArmor) item(1005);
        assertEquals(0, helmet.armorType);
        assertEquals(30, helmet.material.durability); // 330 / 11
        // With no defence, the armour gets {1, 2, 3, 1}; with defence 6 and armortype 1, only
        // index 1 is set and the others are 0.
        assertArrayEquals(new int[]{1, 2, 3, 1}, helmet.material.reductionAmounts);
        assertEquals(330, helmet.maxDamage);
        ItemArmor chest = (ItemArmor) item(1006);
        assertEquals(1, chest.armorType);
        assertEquals(1, chest.material.durability); // 5 / 16 rounds to 0, raised to 1
        assertArrayEquals(new int[]{0, 6, 0, 0}, chest.material.reductionAmounts);

        Block lamp = Block.field_71973_m[900];
        assertEquals(2.5f, lamp.hardness);
        assertEquals(10f, lamp.resistance);
        assertSame(CreativeTabs.field_78030_b, lamp.creativeTab);
        assertTrue(Item.field_77698_e[900] instanceof GeckoVariantItemBlock);
    }

    @Test
    void skippedFilesLeaveTheirSlotsAlone() {
        assertTrue(log.contains("ОШИБКА misc/bad.json"), log);
        assertNull(item(1010));
        assertEquals(Item.class, Item.field_77698_e[261].getClass()); // the game's item stays
        // nameOf returns nothing for the slot whose file was refused.
        assertNull(ExtendedItemsRegistry.nameOf(261));
    }

    @Test
    void aTakenIdWithMetadataBecomesAVariant() {
        Item gem = item(1000);
        // One item serves both files: the stack's metadata picks the name, 0 for gem and 3 for
        // gem_red.
        assertEquals("item.gem", gem.func_77667_c(new ItemStack(gem, 1, 0)));
        assertEquals("item.gem_red", gem.func_77667_c(new ItemStack(gem, 1, 3)));
        assertEquals(List.of(0, 3), subItems(gem));
        // "items/gem_red" resolves under geckolib3 to geo/items/gem_red.geo.json, and a block's
        // "blocks/lamp_blue" to textures/blocks/lamp_blue.png.
        assertEquals("geckolib3:geo/items/gem_red.geo.json", ItemMetadataVariants.variant(gem.field_77779_bT, 3).model.toString());

        Item lampItem = Item.field_77698_e[900];
        assertEquals("tile.lamp_blue", lampItem.func_77667_c(new ItemStack(lampItem, 1, 2)));
        assertEquals(List.of(0, 2), subItems(lampItem));
        assertEquals("geckolib3:textures/blocks/lamp_blue.png", BlockMetadataVariants.variant(900, 2).texture.toString());
    }

    /**
     * Lists the metadata of each stack the item offers for its own id, in the order given.
     */
    static List<Integer> subItems(Item item) {
        List<ItemStack> stacks = new ArrayList<ItemStack>();
        item.func_77633_a(item.field_77779_bT, null, stacks);
        List<Integer> metas = new ArrayList<Integer>();
        for (ItemStack s : stacks) metas.add(s.func_77960_j());
        return metas;
    }

    @Test
    void handTransformsFollowTheModelAndItsGrip() throws Exception {
        ItemTransform sword = Game.transform(item(1002), ItemRenderType.EQUIPPED);
        // 1.5 × 24.5 / 30 × 1.5 ≈ 1.8375 in third person, against 24.5 / 30 ≈ 0.8167 in first
        // person.
        assertEquals(1.5f * 24.5f / 30f * 1.5f, sword.sx, 1e-5f); // blade length 30
        assertNotEquals(0.9f, sword.tx); // moved so the handle sits in the hand
        assertEquals(24.5f / 30f, Game.transform(item(1002), ItemRenderType.EQUIPPED_FIRST_PERSON).sx, 1e-5f);

        ItemTransform bow = Game.transform(item(1003), ItemRenderType.EQUIPPED);
        // 2.25 × 34.8 / 20 = 3.915.
        assertArrayEquals(new float[]{1.4f, -0.5f, 1.0f, 2.25f * 34.8f / 20f},
                new float[]{bow.tx, bow.ty, bow.tz, bow.sx}, 1e-5f); // grip at the origin, longest side 20

        ItemTransform helmet = Game.transform(item(1005), ItemRenderType.EQUIPPED);
        // √192 ≈ 13.856 is the diagonal of an 8-unit cube, giving sx ≈ 3.577.
        assertEquals(2.25f * 22.025812f / (float) Math.sqrt(3 * 64), helmet.sx, 1e-4f);

        // Only the sword's hand view is auto-posed; its inventory view and the plain ruby are not.
        assertTrue(GeoAutoPose.isAutoPosed("sword", "EQUIPPED"));
        assertFalse(GeoAutoPose.isAutoPosed("sword", "INVENTORY"));
        assertFalse(GeoAutoPose.isAutoPosed("ruby", "EQUIPPED"));
    }

    @Test
    void displayViewsAreCentredOnEachModel() throws Exception {
        for (int id : new int[]{1002, 1003, 1005, 1007}) {
            ItemTransform inv = Game.transform(item(id), ItemRenderType.INVENTORY);
            // Each of sword, bow, helmet and shield gets scale 2 in the inventory and a non-zero
            // ground offset.
            assertEquals(2f, inv.sx, 1e-5f);
            ItemTransform ground = Game.transform(item(id), ItemRenderType.ENTITY);
            assertNotEquals(0f, Math.abs(ground.tx) + Math.abs(ground.ty) + Math.abs(ground.tz));
        }
        // The shield's board spans y 0..16: on the ground its centre moves to the origin.
        assertEquals(-0.5f, Game.transform(item(1007), ItemRenderType.ENTITY).ty, 1e-5f);
        // Plain items too, under item/ and under another folder: the opal's board has its centre
        // at (0, 8, 0), the ruby's stone at (4, 2, 0).
        for (float[] plain : new float[][]{{1008, 0, 8}, {1001, 4, 2}}) {
            ItemTransform ground = Game.transform(item((int) plain[0]), ItemRenderType.ENTITY);
            // The ground offset is minus the centre over 16: opal (0, -0.5, 0) and ruby (-0.25,
            // -0.125, 0), both at scale 1.
            assertArrayEquals(new float[]{-plain[1] / 16, -plain[2] / 16, 0, 1},
                    new float[]{ground.tx, ground.ty, ground.tz, ground.sx}, 1e-5f);
            ItemTransform inv = Game.transform(item((int) plain[0]), ItemRenderType.INVENTORY);
            // Inventory ty is -0.6 - 2 × centre y / 16: -1.6 for the opal and -0.85 for the ruby,
            // with a 225° turn about y.
            assertArrayEquals(new float[]{0, 225, 0, 2, -0.6f - 2 * plain[2] / 16},
                    new float[]{inv.rx, inv.ry, inv.rz, inv.sx, inv.ty}, 1e-5f);
        }
    }

    @Test
    void onlyABowWithPullModelsGetsPullStages() {
        // Only bow, which has pull models, is claimed; bow2 is not, and the log reports 3 pull
        // stages for the bow's model.
        assertTrue(BowPullModels.owns(new ItemStack(item(1003), 1, 0)));
        assertFalse(BowPullModels.owns(new ItemStack(item(1004), 1, 0)));
        assertTrue(log.contains("BowPullModels: geckolib3:geo/items/bow.geo.json -> 3"), log);
    }
}
