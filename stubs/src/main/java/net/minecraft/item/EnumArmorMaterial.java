package net.minecraft.item;

/** Stand-in for Minecraft 1.6.4's EnumArmorMaterial: the values an armor material holds. */
public class EnumArmorMaterial {

    public final String name;
    /** Durability factor, multiplied by the slot's base durability. */
    public final int durability;
    public final int[] reductionAmounts;
    public final int enchantability;

    public EnumArmorMaterial(String name, int durability, int[] reductionAmounts, int enchantability) {
        this.name = name;
        this.durability = durability;
        this.reductionAmounts = reductionAmounts;
        this.enchantability = enchantability;
    }
}
