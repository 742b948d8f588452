/*
 * Swaps the model and texture a block shows by writing ResourceLocation fields on the block object
 * itself. The first applyVariant call finds the two fields on that block's class by reading their
 * current values. Every later call, for any block, reuses those same Field objects. The resolution
 * state is static and shared: a failure is remembered, each later call fails at once, and errors
 * are logged to stderr instead of thrown.
 */
package com.github.norlarel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.util.ResourceLocation;

final class GeckoBlockFieldPatcher {

    private static final String ANIMATION_PATH = "animations/none.animations.json";

    private GeckoBlockFieldPatcher() {}

    /**
     * Writes each argument as given. Any error, including a failed or earlier failed field lookup,
     * ends here as a log line.
     */
    static void applyVariant(Block baseBlock, ResourceLocation model, ResourceLocation texture) {
        try {
            ensureFields(baseBlock);
            modelField.set(baseBlock, model);
            textureField.set(baseBlock, texture);
        } catch (Throwable t) {
            System.err.println("[GeckolibAddon] GeckoBlockFieldPatcher.applyVariant failed: " + t);
        }
    }

    private static Field modelField;
    private static Field textureField;
    /**
     * Set only after both fields are classified; together with failed, it makes resolution run at
     * most once.
     */
    private static boolean resolved;
    private static boolean failed;

    // Classifies the ResourceLocation fields by their current value: "geo/" paths are the model,
    // anything but the animation file is the texture.
    private static synchronized void ensureFields(Block baseBlock) throws Exception {
        if (resolved) return;
        if (failed) throw new IllegalStateException("field resolution previously failed");
        try {
            Field[] candidates = findResourceLocationFields(baseBlock.getClass());
            for (Field f : candidates) {
                f.setAccessible(true);
                Object v = f.get(baseBlock);
                if (!(v instanceof ResourceLocation)) continue;
                String path = ((ResourceLocation) v).func_110623_a();
                if (path == null) continue;
                // When several values start with "geo/", or several qualify as texture, the last
                // one examined wins. For example, "geo/a.geo.json" becomes the model,
                // "textures/a.png" the texture, and "animations/none.animations.json" is skipped.
                if (path.startsWith("geo/"))                       modelField = f;
                else if (!path.equals(ANIMATION_PATH))             textureField = f;
            }
            if (modelField == null || textureField == null) {
                throw new IllegalStateException("could not classify model/texture fields by value");
            }
            resolved = true;
        } catch (Throwable t) {
            failed = true;
            // Rethrows checked exceptions unchanged and wraps errors in RuntimeException.
            throw (t instanceof Exception) ? (Exception) t : new RuntimeException(t);
        }
    }

    private static Field[] findResourceLocationFields(Class<?> cls) {
        List<Field> out = new ArrayList<Field>();
        // Walks upward from the concrete class, stopping before Block itself and at the first
        // class that declares any ResourceLocation field, so fields declared higher up are never
        // considered.
        for (Class<?> c = cls; c != null && c != Block.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == ResourceLocation.class) out.add(f);
            }
            if (!out.isEmpty()) break;
        }
        return out.toArray(new Field[0]);
    }
}
