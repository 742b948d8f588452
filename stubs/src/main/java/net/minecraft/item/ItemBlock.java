package net.minecraft.item;

import net.minecraft.block.Block;

/** Stand-in for Minecraft 1.6.4's ItemBlock: the item form of a block, whose item id is the block id. */
public class ItemBlock extends Item {

    private final int blockID;

    public ItemBlock(int id) {
        super(id);
        this.blockID = id + 256;
    }

    /** The block id. */
    public int func_77883_f() { return blockID; }

    @Override
    public String func_77667_c(ItemStack stack) { return Block.field_71973_m[blockID].unlocalizedName; }
}
