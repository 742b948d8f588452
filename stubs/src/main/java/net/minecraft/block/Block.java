package net.minecraft.block;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

/** Stand-in for Minecraft 1.6.4's Block: the block list, the block id and the values the setters keep. */
public class Block {

    /** The block list, indexed by block id. */
    public static final Block[] field_71973_m = new Block[4096];

    /** The block id. */
    public final int field_71990_ca;

    public String unlocalizedName;
    public CreativeTabs creativeTab;
    public float hardness;
    public float resistance;

    public Block(int id) {
        this.field_71990_ca = id;
        field_71973_m[id] = this;
    }

    /** Sets the unlocalized name. */
    public Block func_71864_b(String name) { unlocalizedName = "tile." + name; return this; }

    /** Sets the creative tab. */
    public Block func_71849_a(CreativeTabs tab) { creativeTab = tab; return this; }

    /** Sets the hardness. */
    public Block func_71848_c(float value) { hardness = value; return this; }

    /** Sets the blast resistance. */
    public Block func_71894_b(float value) { resistance = value; return this; }

    /** Creates the block's tile entity; none for a plain block. */
    public TileEntity func_72274_a(World world) { return null; }

    /** Called after the block is placed by an entity. */
    public void func_71860_a(World world, int x, int y, int z, EntityLivingBase placer, ItemStack stack) { }
}
