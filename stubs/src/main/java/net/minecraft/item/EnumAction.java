package net.minecraft.item;

/** Stand-in for Minecraft 1.6.4's EnumAction: what using an item does. */
public enum EnumAction {
    none, eat, drink, block, bow
}
