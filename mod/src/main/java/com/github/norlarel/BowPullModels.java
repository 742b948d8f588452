/*
 * Gives items staged models while the local player draws them, on the client. register takes an
 * item's base ".geo.json" model, probes the class path for up to three "_pulling_N" siblings, and
 * stores a four-entry stage array plus the texture under the item id. apply then picks a stage
 * from the player's current draw and pushes that model and the texture onto the item through
 * GeckoItemFieldPatcher. register must therefore run before owns or apply can see the item.
 */
package com.github.norlarel;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;

final class BowPullModels {

    private static final Map<Integer, ResourceLocation[]> STAGES =
            new HashMap<Integer, ResourceLocation[]>();

    private static final Map<Integer, ResourceLocation> TEXTURE =
            new HashMap<Integer, ResourceLocation>();

    private BowPullModels() {}

    static void register(Item item, ResourceLocation base, ResourceLocation texture) {
        if (item == null || base == null) return;
        String path = base.func_110623_a();
        if (!path.endsWith(".geo.json")) return;
        // For example, "geo/bow.geo.json" gives the stem "geo/bow" and the candidates
        // "geo/bow_pulling_0.geo.json" through "geo/bow_pulling_2.geo.json".
        String stem = path.substring(0, path.length() - ".geo.json".length());

        // Index 0 holds the idle model, and indexes 1 to 3 hold pull stages 0 to 2.
        ResourceLocation[] stages = new ResourceLocation[4];
        stages[0] = base;
        int found = 0;
        for (int i = 0; i < 3; i++) {
            String candidate = stem + "_pulling_" + i + ".geo.json";
            if (resourceExists(base.func_110624_b(), candidate)) {
                stages[i + 1] = new ResourceLocation(base.func_110624_b(), candidate);
                found++;
            }
        }
        // An item with no pull model found is not registered at all.
        if (found == 0) return;
        // Missing pull stages reuse the previous stage's model.
        for (int i = 1; i < stages.length; i++) {
            // For example, finding only "_pulling_1" gives {base, base, pulling_1, pulling_1}.
            if (stages[i] == null) stages[i] = stages[i - 1];
        }
        // Stored under item.field_77779_bT, while owns and apply look it up by
        // stack.field_77993_c.
        STAGES.put(item.field_77779_bT, stages);
        TEXTURE.put(item.field_77779_bT, texture);
        ExtendedItemsRegistry.log("BowPullModels: " + base + " -> " + found
                + " стади(й) натяжения");
    }

    static boolean owns(ItemStack stack) {
        return stack != null && STAGES.containsKey(stack.field_77993_c);
    }

    static void apply(ItemStack stack) {
        // The stack must not be null here; owns is the check that guards against null.
        ResourceLocation[] stages = STAGES.get(stack.field_77993_c);
        if (stages == null) return;
        GeckoItemFieldPatcher.applyVariant(stack.func_77973_b(),
                stages[stageFor(stack)], TEXTURE.get(stack.field_77993_c));
    }

    // Picks the pull stage from how long the local player has been drawing this item.
    private static int stageFor(ItemStack stack) {
        Minecraft mc = Minecraft.func_71410_x();
        EntityPlayer player = mc.field_71439_g;
        if (player == null || player.func_71052_bv() <= 0) return 0;
        ItemStack inUse = player.func_71011_bu();
        if (inUse == null || inUse.func_77973_b() != stack.func_77973_b()) return 0;
        // The draw is func_77988_m minus the player's func_71052_bv. A difference of 10 gives
        // stage 1, 15 gives stage 2, and 18 or more gives stage 3.
        int drawn = stack.func_77988_m() - player.func_71052_bv();
        if (drawn <= 0) return 0;
        if (drawn >= 18) return 3;
        if (drawn > 13) return 2;
        return 1;
    }

    private static boolean resourceExists(String domain, String path) {
        // Looks under "assets/<domain>/<path>" through this class's own loader.
        return BowPullModels.class.getClassLoader()
                .getResource("assets/" + domain + "/" + path) != null;
    }
}
