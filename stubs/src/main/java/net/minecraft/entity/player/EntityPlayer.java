package net.minecraft.entity.player;

import cpw.mods.fml.common.network.Player;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;

/** Stand-in for Minecraft 1.6.4's EntityPlayer: inventory, held item and the item in use. */
public class EntityPlayer extends EntityLivingBase implements Player {

    /** The inventory. */
    public final InventoryPlayer field_71071_by = new InventoryPlayer();
    private ItemStack itemInUse;
    private int itemInUseCount;

    /** The held stack. */
    public ItemStack func_70694_bm() { return field_71071_by.func_70448_g(); }

    /** The stack being used, or null. */
    public ItemStack func_71011_bu() { return itemInUse; }

    /** Ticks of use left. */
    public int func_71052_bv() { return itemInUseCount; }

    /** Starts using a stack (right button held); its use time counts down from its use duration. */
    public void setItemInUse(ItemStack stack, int ticksLeft) {
        itemInUse = stack;
        itemInUseCount = ticksLeft;
    }
}
