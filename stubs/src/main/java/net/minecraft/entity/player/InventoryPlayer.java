package net.minecraft.entity.player;

import net.minecraft.item.ItemStack;

/** Stand-in for Minecraft 1.6.4's InventoryPlayer: the main inventory and the selected hotbar slot. */
public class InventoryPlayer {

    public final ItemStack[] mainInventory = new ItemStack[36];
    public int currentItem;

    /** The stack in the selected hotbar slot. */
    public ItemStack func_70448_g() { return mainInventory[currentItem]; }
}
