/*
 * Swaps the model and texture of a tile entity by writing two ResourceLocation fields on the tile
 * entity object. The first applyVariant call classifies the fields from that tile entity's current
 * values, and every later call, for any tile entity, writes through the same cached Field objects.
 * Success and failure are both stored in static flags, so a failed lookup makes each later call
 * fail immediately and log to stderr.
 */
package com.github.norlarel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;

final class GeckoBlockTEFieldPatcher {

    private static final String ANIMATION_PATH = "animations/none.animations.json";

    private GeckoBlockTEFieldPatcher() {}

    /**
     * The model and texture are stored exactly as passed; any error, including a lookup that
     * failed before, is logged and not thrown.
     */
    static void applyVariant(TileEntity te, ResourceLocation model, ResourceLocation texture) {
        try {
            ensureFields(te);
            modelField.set(te, model);
            textureField.set(te, texture);
        } catch (Throwable t) {
            System.err.println("[GeckolibAddon] GeckoBlockTEFieldPatcher.applyVariant failed: " + t);
        }
    }

    private static Field modelField;
    private static Field textureField;
    /**
     * Becomes true only once both fields are found; with failed, it keeps the search from running
     * more than once.
     */
    private static boolean resolved;
    private static boolean failed;

    // Classifies the ResourceLocation fields by their current value: "geo/" paths are the model,
    // anything but the animation file is the texture.
    private static synchronized void ensureFields(TileEntity te) throws Exception {
        if (resolved) return;
        if (failed) throw new IllegalStateException("field resolution previously failed");
        try {
            Field[] candidates = findResourceLocationFields(te.getClass());
            for (Field f : candidates) {
                f.setAccessible(true);
                Object v = f.get(te);
                if (!(v instanceof ResourceLocation)) continue;
                String path = ((ResourceLocation) v).func_110623_a();
                if (path == null) continue;
                // If more than one value qualifies for a role, the field examined last keeps that
                // role. For example, "geo/chest.geo.json" marks the model, "textures/chest.png"
                // marks the texture, and the animation path marks neither.
                if (path.startsWith("geo/"))                  modelField = f;
                else if (!path.equals(ANIMATION_PATH))        textureField = f;
            }
            if (modelField == null || textureField == null) {
                throw new IllegalStateException("could not classify model/texture fields by value");
            }
            resolved = true;
        } catch (Throwable t) {
            failed = true;
            // Exceptions pass through unchanged, and errors are wrapped in RuntimeException.
            throw (t instanceof Exception) ? (Exception) t : new RuntimeException(t);
        }
    }

    private static Field[] findResourceLocationFields(Class<?> cls) {
        List<Field> out = new ArrayList<Field>();
        // Starts at the concrete class and moves to superclasses, excluding TileEntity and
        // stopping at the first class that declares a ResourceLocation field; classes above that
        // one are not searched.
        for (Class<?> c = cls; c != null && c != TileEntity.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == ResourceLocation.class) out.add(f);
            }
            if (!out.isEmpty()) break;
        }
        return out.toArray(new Field[0]);
    }
}
