/*
 * A class here, though Minecraft's EnumToolMaterial is an enum.
 */
package net.minecraft.item;

/** Stand-in for Minecraft 1.6.4's EnumToolMaterial: the values a tool material holds. */
public class EnumToolMaterial {

    public final String name;
    public final int harvestLevel;
    public final int maxUses;
    public final float efficiency;
    public final float damage;
    public final int enchantability;

    public EnumToolMaterial(String name, int harvestLevel, int maxUses, float efficiency, float damage, int enchantability) {
        this.name = name;
        this.harvestLevel = harvestLevel;
        this.maxUses = maxUses;
        this.efficiency = efficiency;
        this.damage = damage;
        this.enchantability = enchantability;
    }
}
