/*
 * Points an item at a different model and texture by overwriting two ResourceLocation fields on
 * the item object. Field lookup happens on the first applyVariant call and classifies the fields
 * of that item's class by their current values. The result is kept in static state and reused for
 * every item passed afterwards. A failed lookup is sticky, so later calls fail immediately, and
 * each failure is logged to stderr.
 */
package com.github.norlarel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.item.Item;
import net.minecraft.util.ResourceLocation;

final class GeckoItemFieldPatcher {

    private static final String ANIMATION_PATH = "animations/none.animations.json";

    private GeckoItemFieldPatcher() {}

    /**
     * Writes both locations unchanged. Errors from the lookup or the writes, including a lookup
     * that failed before, stop here with a log line.
     */
    static void applyVariant(Item baseItem, ResourceLocation model, ResourceLocation texture) {
        try {
            ensureFields(baseItem);
            modelField.set(baseItem, model);
            textureField.set(baseItem, texture);
        } catch (Throwable t) {
            System.err.println("[GeckolibAddon] GeckoItemFieldPatcher.applyVariant failed: " + t);
        }
    }

    private static Field modelField;
    private static Field textureField;
    /**
     * True only after both fields are classified, which ensures the lookup runs at most once
     * alongside failed.
     */
    private static boolean resolved;
    private static boolean failed;

    // Classifies the ResourceLocation fields by their current value: "geo/" paths are the model,
    // anything but the animation file is the texture.
    private static synchronized void ensureFields(Item baseItem) throws Exception {
        if (resolved) return;
        if (failed) throw new IllegalStateException("field resolution previously failed");
        try {
            Field[] candidates = findResourceLocationFields(baseItem.getClass());
            for (Field f : candidates) {
                f.setAccessible(true);
                Object v = f.get(baseItem);
                if (!(v instanceof ResourceLocation)) continue;
                String path = ((ResourceLocation) v).func_110623_a();
                if (path == null) continue;
                // Several matching fields overwrite one another, so the last one examined wins its
                // role. For example, "geo/bow.geo.json" selects the model, "textures/bow.png"
                // selects the texture, and "animations/none.animations.json" is ignored.
                if (path.startsWith("geo/"))                       modelField = f;
                else if (!path.equals(ANIMATION_PATH))             textureField = f;
            }
            if (modelField == null || textureField == null) {
                throw new IllegalStateException("could not classify model/texture fields by value");
            }
            resolved = true;
        } catch (Throwable t) {
            failed = true;
            // Exceptions keep their type when rethrown; errors are wrapped in RuntimeException.
            throw (t instanceof Exception) ? (Exception) t : new RuntimeException(t);
        }
    }

    private static Field[] findResourceLocationFields(Class<?> cls) {
        List<Field> out = new ArrayList<Field>();
        // Climbs from the item's own class toward Item, never including Item itself, and stops at
        // the first class with any ResourceLocation field, leaving fields declared further up
        // unexamined.
        for (Class<?> c = cls; c != null && c != Item.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == ResourceLocation.class) out.add(f);
            }
            if (!out.isEmpty()) break;
        }
        return out.toArray(new Field[0]);
    }
}
