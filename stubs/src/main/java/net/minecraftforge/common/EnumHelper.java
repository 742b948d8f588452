package net.minecraftforge.common;

import net.minecraft.item.EnumArmorMaterial;
import net.minecraft.item.EnumToolMaterial;

/** Stand-in for Forge's EnumHelper: new materials holding the given values. */
public class EnumHelper {

    public static EnumToolMaterial addToolMaterial(String name, int harvestLevel, int maxUses, float efficiency,
                                                   float damage, int enchantability) {
        // Forge adds an enum constant here; this stub just constructs one.
        return new EnumToolMaterial(name, harvestLevel, maxUses, efficiency, damage, enchantability);
    }

    public static EnumArmorMaterial addArmorMaterial(String name, int durability, int[] reductionAmounts, int enchantability) {
        return new EnumArmorMaterial(name, durability, reductionAmounts, enchantability);
    }
}
