/*
 * Wraps another item renderer and applies a per-type OpenGL transform from PoseConfig before each
 * draw is passed to the wrapped renderer. Handling queries go straight to the wrapped renderer.
 * With autofit on, the wrapped model's bounding box is read by reflection through the renderer's
 * provider and bone tree and cached per item id. The box is then used to scale the largest
 * dimension to a target size and to center the model. Otherwise only the configured translation,
 * scale and rotations are applied.
 */
package com.github.norlarel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.item.ItemStack;
import net.minecraftforge.client.IItemRenderer;

import org.lwjgl.opengl.GL11;

public final class TransformingItemRenderer implements IItemRenderer {

    private final IItemRenderer delegate;
    /**
     * category and name, together with the render-type key, select this item's entries through
     * PoseConfig.fi.
     */
    private final String category;
    private final String name;

    public TransformingItemRenderer(IItemRenderer delegate, String category, String name) {
        this.delegate = delegate;
        this.category = category;
        this.name = name;
    }

    @Override
    public boolean handleRenderType(ItemStack item, ItemRenderType type) {
        return this.delegate.handleRenderType(item, type);
    }

    @Override
    public boolean shouldUseRenderHelper(ItemRenderType type, ItemStack item, ItemRendererHelper helper) {
        return this.delegate.shouldUseRenderHelper(type, item, helper);
    }

    @Override
    public void renderItem(ItemRenderType type, ItemStack item, Object... data) {
        // The push/pop pair keeps this item's transform from leaking into whatever is drawn
        // afterwards.
        GL11.glPushMatrix();
        this.apply(type, item);
        this.delegate.renderItem(type, item, data);
        GL11.glPopMatrix();
    }

    private void apply(ItemRenderType type, ItemStack stack) {
        String t = key(type);

        float tx = cfg(t, "tx", 0F);
        float ty = cfg(t, "ty", 0F);
        float tz = cfg(t, "tz", 0F);
        float rx = cfg(t, "rx", 0F);
        float ry = cfg(t, "ry", 0F);
        float rz = cfg(t, "rz", 0F);
        float scaleCfg = cfg(t, "scale", 1F);
        // Autofit is on by default, and any nonzero configured value keeps it on.
        boolean autofit = cfg(t, "autofit", 1F) != 0F;

        if (autofit) {
            float[] m = metrics(stack);
            // Falls back to the plain transforms below when metrics are unavailable or the model
            // is almost zero-sized.
            if (m != null && m[3] > 0.0001F) {
                float maxDim = m[3];
                int axis = (int) m[4];
                float fit = cfg(t, "fit", defFit(t));
                // scale so the largest model dimension spans 2 * fit units
                float s = (2F * fit / maxDim) * scaleCfg;
                float[] center = geckoCenter(t, m[0], m[1], m[2]);
                boolean held = "equipped".equals(t) || "first_person".equals(t);

                // OpenGL applies these to vertices in reverse order: the model is centered first,
                // then lifted and oriented when held, then rotated, scaled and finally moved by
                // tx, ty, tz.
                GL11.glTranslatef(tx, ty, tz);
                GL11.glScalef(s, s, s);
                if (rz != 0F) GL11.glRotatef(rz, 0, 0, 1);
                if (ry != 0F) GL11.glRotatef(ry, 0, 1, 0);
                if (rx != 0F) GL11.glRotatef(rx, 1, 0, 0);
                if (held) {
                    // This runs after the scale call, so the lift of a quarter of maxDim is in
                    // model units and fits the model's size.
                    GL11.glTranslatef(0F, 0.25F * maxDim, 0F);
                    autoOrient(axis);
                }
                GL11.glTranslatef(-center[0], -center[1], -center[2]);
                return;
            }
        }

        // Without autofit, rotations are issued in x, y, z order, the reverse of the autofit path,
        // and identity values are skipped.
        if (tx != 0F || ty != 0F || tz != 0F) GL11.glTranslatef(tx, ty, tz);
        if (scaleCfg != 1F) GL11.glScalef(scaleCfg, scaleCfg, scaleCfg);
        if (rx != 0F) GL11.glRotatef(rx, 1, 0, 0);
        if (ry != 0F) GL11.glRotatef(ry, 0, 1, 0);
        if (rz != 0F) GL11.glRotatef(rz, 0, 0, 1);
    }

    // rotates the model so its longest axis (0 = x, 1 = y, 2 = z) points up
    private static void autoOrient(int axis) {
        // Axis 1 gets no rotation. Axis 0 is turned 90 degrees about x, and axis 2 is turned 90
        // degrees about z.
        if (axis == 0) GL11.glRotatef(90F, 1, 0, 0);
        else if (axis == 2) GL11.glRotatef(90F, 0, 0, 1);
    }

    // model center in render space, compensating for the offsets the delegate renderer applies per type
    private static float[] geckoCenter(String t, float cx, float cy, float cz) {
        // Inventory halves the center and negates x and z, with a fixed offset of (-1, -1.49, 0).
        // Other types swap x and z instead. For example, equipped with center (2, 4, 0) gives (0,
        // -0.49 + 2 = 1.51, -1).
        if ("inventory".equals(t)) {
            return new float[]{-1F + 0.5F * -cx, -1.49F + 0.5F * cy, 0F + 0.5F * -cz};
        }
        float tfy = "first_person".equals(t) ? 0.01F : -0.49F;
        return new float[]{0.5F * cz, tfy + 0.5F * cy, 0.5F * -cx};
    }

    /**
     * Looks up the value by item name, category, render-type key and field name, and uses def when
     * no entry applies.
     */
    private float cfg(String t, String f, float def) {
        return PoseConfig.fi(this.name, this.category, t, f, def);
    }

    /**
     * Any parse failure, including a null string, falls back to 0.8.
     */
    private static float defFit(String t) {
        try {
            return Float.parseFloat(PoseConfig.defFit(t));
        } catch (Exception e) {
            return 0.8F;
        }
    }

    /**
     * Every render type other than the three listed maps to "entity".
     */
    private static String key(ItemRenderType t) {
        if (t == ItemRenderType.EQUIPPED) return "equipped";
        if (t == ItemRenderType.EQUIPPED_FIRST_PERSON) return "first_person";
        if (t == ItemRenderType.INVENTORY) return "inventory";
        return "entity";
    }

    // per item id: {centerX, centerY, centerZ, maxDim, longestAxis}, or null if unavailable
    private static final Map<Integer, float[]> METRICS = new HashMap<Integer, float[]>();

    /**
     * The cache is keyed only by item id and shared by all instances. Because the check uses
     * containsKey, a null result is cached as well and never recomputed.
     */
    private float[] metrics(ItemStack stack) {
        int id = stack.field_77993_c;
        if (METRICS.containsKey(id)) return METRICS.get(id);
        float[] r = computeMetrics(stack);
        METRICS.put(id, r);
        return r;
    }

    // reads the delegate's model via reflection and computes its bounding box
    private float[] computeMetrics(ItemStack stack) {
        try {
            // Calls the wrapped renderer's no-argument method of this name to get a provider,
            // whose getModelLocation(item) and getModel(location) give the model. A missing method
            // or a null result at any step yields null.
            Object provider = invoke(findMethod(this.delegate.getClass(), "rEntalCRafTunQ", 0), this.delegate);
            if (provider == null) return null;
            Object item = stack.func_77973_b();
            Object loc = invoke(findMethod(provider.getClass(), "getModelLocation", 1), provider, item);
            if (loc == null) return null;
            Object model = invoke(findMethod(provider.getClass(), "getModel", 1), provider, loc);
            if (model == null) return null;

            // {minX, minY, minZ, maxX, maxY, maxZ}
            float[] box = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                    -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            Object bones = getField(model, "topLevelBones");
            if (bones instanceof List) {
                for (Object b : (List<?>) bones) accumulate(b, box);
            }
            // The minimum still exceeds the maximum only when no vertex was found.
            if (box[0] > box[3]) return null;

            float cx = (box[0] + box[3]) * 0.5F;
            float cy = (box[1] + box[4]) * 0.5F;
            float cz = (box[2] + box[5]) * 0.5F;
            float dx = box[3] - box[0];
            float dy = box[4] - box[1];
            float dz = box[5] - box[2];
            float maxDim = Math.max(dx, Math.max(dy, dz));
            // Ties prefer x over y and z, and y over z. For example, dx = 4, dy = 4, dz = 2 gives
            // axis 0.
            int axis = (dx >= dy && dx >= dz) ? 0 : (dy >= dz ? 1 : 2);
            return new float[]{cx, cy, cz, maxDim, axis};
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Walks the bone tree depth-first and widens box with every vertex of every cube. Null quads
     * and vertices are skipped. A null position makes the cast to Number fail, and computeMetrics
     * catches that.
     */
    private void accumulate(Object bone, float[] box) throws Exception {
        Object cubes = getField(bone, "childCubes");
        if (cubes instanceof List) {
            for (Object cube : (List<?>) cubes) {
                Object quads = getField(cube, "quads");
                if (quads instanceof Object[]) {
                    for (Object q : (Object[]) quads) {
                        if (q == null) continue;
                        Object verts = getField(q, "vertices");
                        if (!(verts instanceof Object[])) continue;
                        for (Object v : (Object[]) verts) {
                            if (v == null) continue;
                            Object pos = getField(v, "position");
                            float x = ((Number) getField(pos, "x")).floatValue();
                            float y = ((Number) getField(pos, "y")).floatValue();
                            float z = ((Number) getField(pos, "z")).floatValue();
                            if (x < box[0]) box[0] = x;
                            if (y < box[1]) box[1] = y;
                            if (z < box[2]) box[2] = z;
                            if (x > box[3]) box[3] = x;
                            if (y > box[4]) box[4] = y;
                            if (z > box[5]) box[5] = z;
                        }
                    }
                }
            }
        }
        Object children = getField(bone, "childBones");
        if (children instanceof List) {
            for (Object c : (List<?>) children) accumulate(c, box);
        }
    }

    /**
     * Returns the first declared method matching the name and argument count, searching the class
     * and then its superclasses, and makes it accessible. It returns null when nothing matches.
     */
    private static java.lang.reflect.Method findMethod(Class<?> c, String name, int argc) {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (java.lang.reflect.Method m : k.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == argc) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        return null;
    }

    private static Object invoke(java.lang.reflect.Method m, Object target, Object... args) throws Exception {
        if (m == null) return null;
        return m.invoke(target, args);
    }

    /**
     * Searches the object's class and then its superclasses for the field. It returns null for a
     * null object or when no class declares the field.
     */
    private static Object getField(Object o, String name) throws Exception {
        if (o == null) return null;
        Class<?> k = o.getClass();
        while (k != null) {
            try {
                java.lang.reflect.Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                k = k.getSuperclass();
            }
        }
        return null;
    }
}
