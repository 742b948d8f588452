package net.minecraft.world;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;

/**
 * Stand-in for Minecraft 1.6.4's World: blocks and tile entities by position, no simulation.
 * {@link #placeBlock} is what placing a block from an item does.
 */
public class World {

    private final Map<String, Block> blocks = new HashMap<String, Block>();
    private final Map<String, TileEntity> tileEntities = new HashMap<String, TileEntity>();

    private static String key(int x, int y, int z) { return x + "," + y + "," + z; }

    public Block blockAt(int x, int y, int z) { return blocks.get(key(x, y, z)); }

    /** The tile entity at a position, or null. */
    public TileEntity func_72796_p(int x, int y, int z) { return tileEntities.get(key(x, y, z)); }

    /** Relights a position; nothing to do here. */
    public void func_72969_x(int x, int y, int z) { }

    /** Puts the block there, gives it the tile entity the block creates, then tells the block who placed it with what. */
    public void placeBlock(int x, int y, int z, Block block, EntityLivingBase placer, ItemStack stack) {
        blocks.put(key(x, y, z), block);
        TileEntity te = block.func_72274_a(this);
        if (te != null) {
            te.field_70331_k = this;
            te.field_70329_l = x;
            te.field_70330_m = y;
            te.field_70327_n = z;
            tileEntities.put(key(x, y, z), te);
        }
        block.func_71860_a(this, x, y, z, placer, stack);
    }
}
