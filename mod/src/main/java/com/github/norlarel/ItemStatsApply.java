package com.github.norlarel;

import java.lang.reflect.Field;

import net.minecraft.item.Item;
import net.minecraft.item.ItemSword;

/**
 * Stat application: max durability, max stack size, sword damage.
 */
public final class ItemStatsApply {

    private ItemStatsApply() {}

    /** Sets the maximum durability on the item via SRG {@code func_77656_e(int)}. */
    public static void applyDurability(Item item, int durability) {
        item.func_77656_e(durability);
    }

    /** Sets the item's max stack size. */
    public static void applyMaxStack(Item item, int maxStack) {
        item.func_77625_d(maxStack);
    }

    /**
     * Cached across calls and items once found.
     */
    private static Field swordDamageField;

    /**
     * Overwrites the sword damage value on {@code item}.
     *
     * <p>Picks the first {@code float} field declared on {@link ItemSword} and caches the
     * resolved reflection handle (one-time scan, then per-call {@code setFloat}).</p>
     */
    public static void overrideSwordDamage(Item item, float damage) {
        try {
            if (swordDamageField == null) {
                // Which float field comes first depends on getDeclaredFields order, which the JDK
                // does not specify.
                for (Field f : ItemSword.class.getDeclaredFields()) {
                    if (f.getType() == Float.TYPE) {
                        f.setAccessible(true);
                        swordDamageField = f;
                        break;
                    }
                }
            }
            // With no float field nothing is cached, so each call rescans and logs again.
            if (swordDamageField == null) {
                System.err.println("[GeckolibAddon] overrideSwordDamage: no float field found on ItemSword");
                return;
            }
            // Any failure, including an item that is not an ItemSword, is printed and otherwise
            // ignored.
            swordDamageField.setFloat(item, damage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
