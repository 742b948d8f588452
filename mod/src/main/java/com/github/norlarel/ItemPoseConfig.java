/*
 * Keeps per-item, per-render-type pose offsets (translation, rotation and scale) in a two-level
 * map, loaded from and written back to a flat key=value file whose location init sets. get hands
 * out copies and gives a registered live preview pose priority when both item and type match. set
 * stores a copy, drops identity poses and rewrites the whole file. A snapshot of the OpenGL
 * modelview matrix can be captured while the live item renders. All state is static: get returns
 * default poses until init has loaded, and set only persists once init has set the file.
 */
package com.github.norlarel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * Per-item per-render-type pose adjustments: extra translate / rotate / scale layered on top
 * of the renderer's own transform.
 *
 * <p>Persistence: single flat .properties file at
 * {@code <configDir>/geckoaddon/item_poses.properties}, key format
 * {@code <item_name>.<render_type>.<field>}.
 * Field ∈ {@code tx,ty,tz,rx,ry,rz,scale}.
 */
public final class ItemPoseConfig {

    /**
     * Defaults of zero offsets and scale 1 are exactly what isIdentity treats as no adjustment.
     */
    public static final class Pose {
        public float tx, ty, tz;
        public float rx, ry, rz;
        public float scale = 1f;

        /**
         * Field-by-field copy, used so that callers of get and set never share a Pose with the
         * stored map.
         */
        public Pose copy() {
            Pose p = new Pose();
            p.tx = tx; p.ty = ty; p.tz = tz;
            p.rx = rx; p.ry = ry; p.rz = rz;
            p.scale = scale;
            return p;
        }

        /**
         * Uses exact float comparison, so a value like 0.0001 counts as non-identity and gets
         * saved; -0f equals 0f here.
         */
        public boolean isIdentity() {
            return tx == 0f && ty == 0f && tz == 0f
                    && rx == 0f && ry == 0f && rz == 0f
                    && scale == 1f;
        }
    }

    /**
     * The loader does not check types against this list, so any render type found in the file is
     * accepted.
     */
    public static final String[] RENDER_TYPES = {
        "equipped", "equipped_blocking",
        "first_person", "first_person_blocking",
        "inventory", "entity",
    };

    /**
     * Null until init runs; save does nothing and load reads nothing while it is null.
     */
    private static File file;
    /**
     * Item name to render type to pose. set removes an inner map once it becomes empty.
     */
    private static final Map<String, Map<String, Pose>> DATA = new HashMap<String, Map<String, Pose>>();
    /**
     * get ignores DATA until load has run, even if set has already put entries in it.
     */
    private static boolean loaded = false;

    // Toggle to render blocking item poses even when the current render type isn't a blocking one.
    private static boolean forceBlockingPreview = false;

    // Live modal preview: the renderer for (liveItem, liveType) renders with livePose
    // instead of the saved pose.
    private static String liveItem;
    private static String liveType;
    private static Pose livePose;

    public static void setForceBlockingPreview(boolean force) { forceBlockingPreview = force; }
    public static boolean isForceBlockingPreview() { return forceBlockingPreview; }

    // Snapshot of the modelview matrix captured while rendering the live preview item.
    private static final float[] liveRotation = new float[16];
    /**
     * Cleared only by clearLivePreview, so a matrix captured earlier stays available for as long
     * as the preview lasts.
     */
    private static boolean liveRotationValid = false;
    /**
     * Created on first capture and reused; LWJGL's glGetFloat needs a direct buffer, which
     * BufferUtils provides.
     */
    private static FloatBuffer liveRotationBuf;

    private ItemPoseConfig() {}

    /**
     * Creates the geckoaddon folder under configDir before loading. If mkdirs fails, load simply
     * finds no file.
     */
    public static void init(File configDir) {
        File dir = new File(configDir, "geckoaddon");
        dir.mkdirs();
        file = new File(dir, "item_poses.properties");
        load();
    }

    /** Sets the live-preview pose. {@code pose} is held by reference. */
    public static void setLivePreview(String itemName, String renderType, Pose pose) {
        liveItem = itemName;
        liveType = renderType;
        // Held by reference, so edits made to the same Pose show up in get without calling this
        // method again.
        livePose = pose;
    }

    public static void clearLivePreview() {
        liveItem = null;
        liveType = null;
        livePose = null;
        // The captured matrix is dropped too, so getLiveRotationOrNull returns null until the next
        // capture.
        liveRotationValid = false;
    }

    /** Snapshots MODELVIEW when the live item and render type match. No-op otherwise. */
    public static void maybeCaptureLiveRotation(String itemName, String renderType) {
        if (itemName == null || !itemName.equals(liveItem) || liveType == null || !liveType.equals(renderType)) return;
        if (liveRotationBuf == null) liveRotationBuf = BufferUtils.createFloatBuffer(16);
        // Clearing resets the buffer position so glGetFloat writes from index 0, and get then
        // copies all 16 values into liveRotation.
        liveRotationBuf.clear();
        GL11.glGetFloat(GL11.GL_MODELVIEW_MATRIX, liveRotationBuf);
        liveRotationBuf.get(liveRotation);
        liveRotationValid = true;
    }

    /** Returned array is the live capture itself; it is overwritten by the next capture. */
    public static float[] getLiveRotationOrNull() {
        return liveRotationValid ? liveRotation : null;
    }

    /** Returns the saved pose for the given item+renderType. Live preview overrides when active. */
    public static Pose get(String itemName, String renderType) {
        // renderType is dereferenced here and must be non-null. The result is a copy, so callers
        // cannot alter the preview pose through it.
        if (itemName != null && itemName.equals(liveItem) && renderType.equals(liveType) && livePose != null)
            return livePose.copy();
        if (!loaded) return new Pose();
        Map<String, Pose> byType = DATA.get(itemName);
        if (byType == null) return new Pose();
        Pose p = byType.get(renderType);
        return p != null ? p.copy() : new Pose();
    }

    public static void set(String itemName, String renderType, Pose pose) {
        // Null or empty item names are ignored. Every accepted call rewrites the whole file.
        if (itemName == null || itemName.isEmpty()) return;
        Map<String, Pose> byType = DATA.get(itemName);
        if (byType == null) { byType = new HashMap<String, Pose>(); DATA.put(itemName, byType); }
        // An identity pose deletes the entry instead of storing defaults, so the file holds only
        // non-default poses.
        if (pose.isIdentity()) byType.remove(renderType);
        else byType.put(renderType, pose.copy());
        if (byType.isEmpty()) DATA.remove(itemName);
        save();
    }

    private static void load() {
        DATA.clear();
        // Marked loaded before reading, so a missing or unreadable file still counts as loaded and
        // gives empty data.
        loaded = true;
        if (file == null || !file.isFile()) return;
        List<String> rawLines = new ArrayList<String>();
        try {
            FileInputStream in = new FileInputStream(file);
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            try {
                while ((line = r.readLine()) != null) rawLines.add(line);
            } finally {
                r.close();
            }
        } catch (IOException ex) {
            System.err.println("[GeckolibAddon] Failed to load item_poses.properties: " + ex);
            return;
        }
        for (String line : rawLines) {
            // The key and value are split at the first '='; there is no handling for comments or
            // escapes.
            int eq = line.indexOf('=');
            if (eq < 0) continue;
            String key = line.substring(0, eq);
            String rawValue = line.substring(eq + 1);
            int lastDot = key.lastIndexOf('.');
            // Splitting from the right lets item names contain dots: "a.b.inventory.scale" gives
            // item "a.b", type "inventory" and field "scale". A key with no dot yields -1 for both
            // indexes and is skipped.
            int typeDot = key.lastIndexOf('.', lastDot - 1);
            if (lastDot < 0 || typeDot < 0) continue;
            String itemName = key.substring(0, typeDot);
            String renderType = key.substring(typeDot + 1, lastDot);
            String field = key.substring(lastDot + 1);
            float value;
            // An unparsable value skips only that line; the pose's other fields keep their
            // defaults.
            try { value = Float.parseFloat(rawValue.trim()); } catch (NumberFormatException ex) { continue; }
            Map<String, Pose> byType = DATA.get(itemName);
            if (byType == null) { byType = new HashMap<String, Pose>(); DATA.put(itemName, byType); }
            Pose p = byType.get(renderType);
            if (p == null) { p = new Pose(); byType.put(renderType, p); }
            // Unknown field names are ignored, but the pose entry has already been created with
            // default values.
            applyField(p, field, value);
        }
    }

    private static void applyField(Pose p, String field, float value) {
        if ("tx".equals(field)) p.tx = value;
        else if ("ty".equals(field)) p.ty = value;
        else if ("tz".equals(field)) p.tz = value;
        else if ("rx".equals(field)) p.rx = value;
        else if ("ry".equals(field)) p.ry = value;
        else if ("rz".equals(field)) p.rz = value;
        else if ("scale".equals(field)) p.scale = value;
    }

    private static void save() {
        if (file == null) return;
        // A TreeMap keeps the output sorted by key. All seven fields are written for each stored
        // pose, including ones at their default values.
        Map<String, String> lines = new TreeMap<String, String>();
        for (Map.Entry<String, Map<String, Pose>> itemEntry : DATA.entrySet()) {
            for (Map.Entry<String, Pose> typeEntry : itemEntry.getValue().entrySet()) {
                Pose p = typeEntry.getValue();
                String prefix = itemEntry.getKey() + "." + typeEntry.getKey() + ".";
                lines.put(prefix + "tx", String.valueOf(p.tx));
                lines.put(prefix + "ty", String.valueOf(p.ty));
                lines.put(prefix + "tz", String.valueOf(p.tz));
                lines.put(prefix + "rx", String.valueOf(p.rx));
                lines.put(prefix + "ry", String.valueOf(p.ry));
                lines.put(prefix + "rz", String.valueOf(p.rz));
                lines.put(prefix + "scale", String.valueOf(p.scale));
            }
        }
        try {
            // The file is truncated and rewritten; errors are only logged to stderr, and DATA in
            // memory keeps the values from set.
            FileOutputStream out = new FileOutputStream(file);
            OutputStreamWriter w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
            try {
                for (Map.Entry<String, String> e : lines.entrySet()) {
                    w.write(e.getKey()); w.write('='); w.write(e.getValue()); w.write('\n');
                }
            } finally {
                w.close();
            }
        } catch (IOException ex) {
            System.err.println("[GeckolibAddon] Failed to save item_poses.properties: " + ex);
        }
    }
}
