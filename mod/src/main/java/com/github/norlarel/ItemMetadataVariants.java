package com.github.norlarel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;

/**
 * Render-side registry of {@code item id → metadata → (name, model, texture)} mappings.
 */
public final class ItemMetadataVariants {

    /** {@code metadata → variant} for a single item. */
    public static final class Variant {
        public final String name;
        public final ResourceLocation model;
        public final ResourceLocation texture;
        Variant(String name, ResourceLocation model, ResourceLocation texture) {
            this.name = name;
            this.model = model;
            this.texture = texture;
        }
    }

    private static final Map<Integer, Map<Integer, Variant>> BY_ITEM = new HashMap<Integer, Map<Integer, Variant>>();

    private ItemMetadataVariants() {}

    public static void register(int itemId, int metadata, String name, ResourceLocation model, ResourceLocation texture) {
        Map<Integer, Variant> m = BY_ITEM.get(itemId);
        if (m == null) {
            m = new HashMap<Integer, Variant>();
            BY_ITEM.put(itemId, m);
        }
        // Registering the same item and metadata again replaces the earlier variant.
        m.put(metadata, new Variant(name, model, texture));
    }

    /**
     * Resolves the path locator class via reflection and returns the (model, texture)
     * {@link ResourceLocation} pair for the given paths.
     */
    public static ResourceLocation[] resolveLocations(String model, String icon) throws Exception {
        // Class and methods are looked up by name on every call and invoked as static methods. Any
        // lookup or invocation failure propagates to the caller.
        Class<?> cls = Class.forName("REntaLcRAFTgxU");
        Method modelPath = cls.getDeclaredMethod("RenTALCraFtqHu", String.class);
        Method texPath   = cls.getDeclaredMethod("REntalcrAfTkZ6", String.class);
        modelPath.setAccessible(true);
        texPath.setAccessible(true);
        String geo = (String) modelPath.invoke(null, model);
        String tex = (String) texPath.invoke(null, icon);
        // The model path gets a "geo/" prefix under the geckolib3 namespace; the texture path is
        // used as returned.
        return new ResourceLocation[] {
            new ResourceLocation("geckolib3", "geo/" + geo),
            new ResourceLocation("geckolib3", tex)
        };
    }

    public static boolean owns(int itemId) {
        // True once any variant has been registered for the item, whatever metadata is later asked
        // for.
        return BY_ITEM.containsKey(itemId);
    }

    public static Variant variant(int itemId, int metadata) {
        Map<Integer, Variant> m = BY_ITEM.get(itemId);
        if (m == null) return null;
        return m.get(metadata);
    }

    public static String nameFor(int itemId, int metadata) {
        Variant v = variant(itemId, metadata);
        return v != null ? v.name : null;
    }

    /**
     * Resolves an item's unlocalized name from the metadata variants registry, falling back to
     * the supplied key when no variant matches. {@code stack} may be {@code null}, in which
     * case metadata 0 is used.
     */
    public static String resolveUnlocalizedName(Item item, ItemStack stack, String fallback) {
        // Only a registered metadata gets the "item." prefix; any other value, including 0 for a
        // null stack, falls back.
        String n = nameFor(item.field_77779_bT, stack == null ? 0 : stack.func_77960_j());
        return n != null ? "item." + n : fallback;
    }

    /**
     * Appends one {@link ItemStack} per registered metadata variant on {@code item} to
     * {@code list}.
     */
    public static void fillSubItems(Item item, List list) {
        // An item with no variants still yields one stack, with metadata 0.
        for (int meta : metadatasFor(item.field_77779_bT))
            list.add(new ItemStack(item, 1, meta));
    }

    /** Sorted registered metadata keys for the item ({@code {0}} if unmapped). */
    public static int[] metadatasFor(int itemId) {
        Map<Integer, Variant> m = BY_ITEM.get(itemId);
        if (m == null || m.isEmpty()) return new int[] { 0 };
        List<Integer> keys = new ArrayList<Integer>(m.keySet());
        Collections.sort(keys);
        int[] out = new int[keys.size()];
        for (int i = 0; i < keys.size(); i++) out[i] = keys.get(i);
        return out;
    }
}
