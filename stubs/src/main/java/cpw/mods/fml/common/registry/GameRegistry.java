package cpw.mods.fml.common.registry;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.tileentity.TileEntity;

/** Stand-in for FML's GameRegistry: names of items and blocks, item blocks, tile entity ids. */
public class GameRegistry {

    public static final Map<String, Object> NAMES = new HashMap<String, Object>();

    public static void registerItem(Item item, String name) { NAMES.put(name, item); }

    /** Registers a block with a plain item block. */
    public static void registerBlock(Block block, String name) { registerBlock(block, ItemBlock.class, name); }

    /** Registers a block and creates its item block, whose id is the block id. */
    public static void registerBlock(Block block, Class<? extends ItemBlock> itemBlockClass, String name) {
        try {
            itemBlockClass.getConstructor(int.class).newInstance(block.field_71990_ca - 256);
        } catch (Exception e) {
            throw new RuntimeException("Cannot create the item block of " + name, e);
        }
        NAMES.put(name, block);
    }

    public static void registerTileEntity(Class<? extends TileEntity> cls, String id) { TileEntity.NAMES.put(cls, id); }
}
