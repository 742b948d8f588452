/*
 * Reads GeckoLib-style model JSON and computes axis-aligned boxes for its cubes after each cube is
 * rotated about its own pivot and then about its bone's pivot. Both public entry points go through
 * collectCubeWorldBounds, which yields one box per cube. computeBounds unions those boxes,
 * optionally keeping only bones that pass a name filter. findHandleByThinness bins the boxes along
 * Y to find a thin band near the bottom of the model. Only the cube's own bone rotation is
 * applied, and no state is kept between calls.
 */
package com.github.norlarel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pure geometry helpers for GeckoLib model JSON: cube-corner bounds calculation and grip
 * detection via cross-section thinness analysis. Stateless; traverses
 * {@code minecraft:geometry[*].bones[*].cubes[*]}.
 */
final class GeoModelGeometry {

    /** Predicate over a bone's lowercased name. */
    interface BoneNameFilter {
        /**
         * Receives the bone name already lowercased, or an empty string when the bone has no
         * "name" key.
         */
        boolean matches(String boneNameLower);
    }

    /** Axis-aligned bounding box in raw model units (no pose). */
    static final class Bounds {
        /**
         * Every box built in this class has min no greater than max on each axis, because each min
         * and max comes from the same set of corner points.
         */
        final float minX, minY, minZ;
        final float maxX, maxY, maxZ;
        Bounds(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
            this.minX = minX; this.minY = minY; this.minZ = minZ;
            this.maxX = maxX; this.maxY = maxY; this.maxZ = maxZ;
        }
        float sizeX() { return maxX - minX; }
        float sizeY() { return maxY - minY; }
        float sizeZ() { return maxZ - minZ; }
        /**
         * Largest edge length; for sizes 2, 5 and 3 this is 5.
         */
        float longest() { return Math.max(sizeX(), Math.max(sizeY(), sizeZ())); }
        /**
         * Space diagonal; for sizes 2, 3 and 6 this is sqrt(4 + 9 + 36) = 7.
         */
        float diagonal() {
            float dx = sizeX(), dy = sizeY(), dz = sizeZ();
            return (float) Math.sqrt(dx*dx + dy*dy + dz*dz);
        }
    }

    private GeoModelGeometry() {}

    /**
     * Unfiltered form; it returns null when the model has no cubes, so callers must check for
     * that.
     */
    static Bounds computeBounds(JsonObject geoRoot) {
        return computeBounds(geoRoot, null);
    }

    /**
     * Unions the per-cube boxes, so cubes spanning X 0..2 and X 1..5 give X 0..5. Returns null
     * when no cube remains, whether geometry, bones or cubes are missing or the filter rejects
     * every bone.
     */
    static Bounds computeBounds(JsonObject geoRoot, BoneNameFilter boneNameFilter) {
        List<Bounds> cubes = collectCubeWorldBounds(geoRoot, boneNameFilter);
        if (cubes.isEmpty()) return null;
        // The seeds are extreme values so the first cube always replaces them, and the list is
        // known to be non-empty here.
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
        for (Bounds c : cubes) {
            if (c.minX < minX) minX = c.minX;
            if (c.maxX > maxX) maxX = c.maxX;
            if (c.minY < minY) minY = c.minY;
            if (c.maxY > maxY) maxY = c.maxY;
            if (c.minZ < minZ) minZ = c.minZ;
            if (c.maxZ > maxZ) maxZ = c.maxZ;
        }
        return new Bounds(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Walks every geometry entry, bone and cube in order. A missing "minecraft:geometry", "bones"
     * or "cubes" array yields nothing rather than an error, and any missing vector key reads as
     * zero.
     */
    private static List<Bounds> collectCubeWorldBounds(JsonObject geoRoot, BoneNameFilter boneNameFilter) {
        List<Bounds> result = new ArrayList<>();
        JsonArray geoms = geoRoot.has("minecraft:geometry") ? geoRoot.getAsJsonArray("minecraft:geometry") : null;
        if (geoms == null) return result;
        for (JsonElement ge : geoms) {
            JsonObject g = ge.getAsJsonObject();
            JsonArray bones = g.has("bones") ? g.getAsJsonArray("bones") : null;
            if (bones == null) continue;
            for (JsonElement be : bones) {
                JsonObject bone = be.getAsJsonObject();
                if (boneNameFilter != null) {
                    String boneName = bone.has("name") ? bone.get("name").getAsString().toLowerCase() : "";
                    if (!boneNameFilter.matches(boneName)) continue;
                }
                JsonArray cubes = bone.has("cubes") ? bone.getAsJsonArray("cubes") : null;
                if (cubes == null) continue;
                // Read once per bone; a zero rotation leaves the bone's cubes where they are.
                float[] bonePivot = vec3(bone, "pivot", 0, 0, 0);
                float[] boneRot   = vec3(bone, "rotation", 0, 0, 0);
                for (JsonElement ce : cubes) {
                    JsonObject cube = ce.getAsJsonObject();
                    float[] origin = vec3(cube, "origin", 0, 0, 0);
                    float[] size   = vec3(cube, "size", 0, 0, 0);
                    // Without an explicit pivot the cube's centre is used; origin (0,0,0) with
                    // size (2,4,2) gives pivot (1,2,1).
                    float[] pivot  = cube.has("pivot") ? vec3(cube, "pivot", 0, 0, 0)
                            : new float[]{origin[0] + size[0]/2, origin[1] + size[1]/2, origin[2] + size[2]/2};
                    float[] rot    = vec3(cube, "rotation", 0, 0, 0);
                    float cminX = Float.MAX_VALUE, cminY = Float.MAX_VALUE, cminZ = Float.MAX_VALUE;
                    float cmaxX = -Float.MAX_VALUE, cmaxY = -Float.MAX_VALUE, cmaxZ = -Float.MAX_VALUE;
                    // Visits all eight corners. The min and max of the rotated corners enclose the
                    // rotated cube, so the box can be larger than the cube: a unit square turned
                    // 45° about Z spans about 1.414 on X and Y.
                    for (int cx = 0; cx <= 1; cx++) for (int cy = 0; cy <= 1; cy++) for (int cz = 0; cz <= 1; cz++) {
                        float x = origin[0] + cx * size[0];
                        float y = origin[1] + cy * size[1];
                        float z = origin[2] + cz * size[2];
                        // The cube rotation about the cube pivot comes first, then the bone
                        // rotation about the bone pivot. Swapping the order changes the result,
                        // because rotations about different pivots do not commute.
                        float[] p = new float[]{x - pivot[0], y - pivot[1], z - pivot[2]};
                        p = rotate(p, rot);
                        p[0] += pivot[0]; p[1] += pivot[1]; p[2] += pivot[2];
                        float[] pb = new float[]{p[0] - bonePivot[0], p[1] - bonePivot[1], p[2] - bonePivot[2]};
                        pb = rotate(pb, boneRot);
                        float wx = pb[0] + bonePivot[0];
                        float wy = pb[1] + bonePivot[1];
                        float wz = pb[2] + bonePivot[2];
                        if (wx < cminX) cminX = wx; if (wx > cmaxX) cmaxX = wx;
                        if (wy < cminY) cminY = wy; if (wy > cmaxY) cmaxY = wy;
                        if (wz < cminZ) cminZ = wz; if (wz > cmaxZ) cmaxZ = wz;
                    }
                    result.add(new Bounds(cminX, cminY, cminZ, cmaxX, cmaxY, cmaxZ));
                }
            }
        }
        return result;
    }

    /**
     * Scan for the handle region. Splits the model's Y extent into bins starting at the lowest Y
     * and tracks the widest cross-section footprint (averaged across X,Z) per bin. Computes the
     * median thickness of the occupied bins, then looks for the earliest run of consecutive bins
     * below the median that is at least 15% of the bin count long and starts within the first
     * 40% of the bins. Cubes whose Y midpoint lies in the run's band form the handle block.
     *
     * <p>If no qualifying run exists, returns {@code null}.
     */
    static Bounds findHandleByThinness(JsonObject geoRoot) {
        // Scans every cube in the model; no bone filter applies here.
        List<Bounds> cubes = collectCubeWorldBounds(geoRoot, null);
        if (cubes.isEmpty()) return null;
        float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (Bounds c : cubes) {
            if (c.minY < minY) minY = c.minY;
            if (c.maxY > maxY) maxY = c.maxY;
        }
        float span = maxY - minY;
        // Bins are 0.5 model units tall, so a span of 10 gives 20 bins.
        final float YBIN_SIZE = 0.5f;
        final float MIN_RUN_FRACTION = 0.15f;
        final float GRIP_ZONE_FRACTION = 0.40f;
        // A model flatter than 0.001 in Y has no vertical profile to scan.
        if (span < 1e-3f) return null;

        // Ceiling makes the bins cover the whole span; a span of 10.2 gives 21 bins.
        int binCount = Math.max(1, (int) Math.ceil(span / YBIN_SIZE));
        float[] thickness = new float[binCount];
        boolean[] hasGeometry = new boolean[binCount];

        for (Bounds c : cubes) {
            // Footprint is the mean of the cube's X and Z widths, so 2 wide by 1 deep gives 1.5.
            // Each bin keeps the largest footprint of any cube touching it.
            float footprint = ((c.maxX - c.minX) + (c.maxZ - c.minZ)) / 2f;
            // A cube reaching exactly to the top of the span floors to index binCount, which the
            // clamp below pulls back to the last bin.
            int fromBin = (int) Math.floor((c.minY - minY) / YBIN_SIZE);
            int toBin = (int) Math.floor((c.maxY - minY) / YBIN_SIZE);
            fromBin = Math.max(0, fromBin);
            toBin = Math.min(binCount - 1, toBin);
            for (int i = fromBin; i <= toBin; i++) {
                if (footprint > thickness[i]) thickness[i] = footprint;
                hasGeometry[i] = true;
            }
        }

        // The median uses occupied bins only, so empty gaps do not pull it down to zero. It is NaN
        // only when no bin is occupied.
        float median = medianOfPresent(thickness, hasGeometry);
        if (Float.isNaN(median)) return null;

        // With 20 bins, a run needs at least 3 bins and must start at index 8 or lower. For very
        // few bins the length floor of 1 applies.
        int minRunLen = Math.max(1, (int) (binCount * MIN_RUN_FRACTION));
        int zoneLimit = (int) (binCount * GRIP_ZONE_FRACTION);

        // Pick the earliest (smallest start index) run that is thin AND long enough AND starts
        // within the first GRIP_ZONE_FRACTION of the bins.
        int bestStart = -1;
        int bestLen = 0;
        int runStart = -1;
        // The loop runs one step past the last bin, so a run reaching the top is closed by that
        // extra non-thin step. A bin counts as thin only if it is strictly below the median, so
        // bins equal to the median or empty bins end a run.
        for (int i = 0; i <= binCount; i++) {
            boolean thin = i < binCount && hasGeometry[i] && thickness[i] < median;
            if (thin) {
                if (runStart < 0) runStart = i;
            } else if (runStart >= 0) {
                int len = i - runStart;
                if (len >= minRunLen && runStart <= zoneLimit) {
                    // Runs close in increasing start order, so the first qualifying run is kept
                    // and later runs never replace it.
                    if (bestStart < 0 || runStart < bestStart) {
                        bestStart = runStart;
                        bestLen = len;
                    }
                }
                runStart = -1;
            }
        }
        if (bestStart < 0) return null;

        // Band edges in model units; with minY 0, bestStart 2 and bestLen 4 the band is 1.0 to
        // 3.0.
        float runMinY = minY + bestStart * YBIN_SIZE;
        float runMaxY = minY + (bestStart + bestLen) * YBIN_SIZE;

        // Collect all cubes whose Y midpoint lies within the handle band.
        int n = 0;
        float rminX = Float.MAX_VALUE, rmaxX = -Float.MAX_VALUE;
        float rminZ = Float.MAX_VALUE, rmaxZ = -Float.MAX_VALUE;
        // Cubes are chosen by Y midpoint, inclusive at both edges. Their X and Z union gives the
        // handle's width, while the Y extent is the band itself, not the cubes' own extent.
        for (Bounds c : cubes) {
            float midY = (c.minY + c.maxY) / 2f;
            if (midY < runMinY || midY > runMaxY) continue;
            n++;
            if (c.minX < rminX) rminX = c.minX;
            if (c.maxX > rmaxX) rmaxX = c.maxX;
            if (c.minZ < rminZ) rminZ = c.minZ;
            if (c.maxZ > rmaxZ) rmaxZ = c.maxZ;
        }
        // When no midpoint falls in the band, for example when tall cubes pass straight through
        // it, only the Y band is meaningful and X and Z are zero.
        if (n == 0) return new Bounds(0, runMinY, 0, 0, runMaxY, 0);
        return new Bounds(rminX, runMinY, rminZ, rmaxX, runMaxY, rmaxZ);
    }

    /**
     * Middle value of the flagged entries; an even count averages the two middle values, so
     * [1,2,4,8] gives 3 and [1,2,4] gives 2.
     */
    private static float medianOfPresent(float[] values, boolean[] present) {
        List<Float> list = new ArrayList<>();
        for (int i = 0; i < values.length; i++) if (present[i]) list.add(values[i]);
        if (list.isEmpty()) return Float.NaN;
        Collections.sort(list);
        int mid = list.size() / 2;
        return (list.size() % 2 == 0) ? (list.get(mid - 1) + list.get(mid)) / 2f : list.get(mid);
    }

    /**
     * Applies X, then Y, then Z, in degrees. Zero angles are skipped, so an all-zero rotation
     * returns the input array itself rather than a new one.
     */
    static float[] rotate(float[] v, float[] deg) {
        if (deg[0] != 0) v = rotX(v, deg[0]);
        if (deg[1] != 0) v = rotY(v, deg[1]);
        if (deg[2] != 0) v = rotZ(v, deg[2]);
        return v;
    }

    /**
     * For a positive angle this turns Y toward Z: rotating (0,1,0) by 90° gives about (0,0,1).
     */
    private static float[] rotX(float[] v, float deg) {
        double a = Math.toRadians(deg);
        float c = (float) Math.cos(a), s = (float) Math.sin(a);
        return new float[]{ v[0], v[1]*c - v[2]*s, v[1]*s + v[2]*c };
    }

    private static float[] rotY(float[] v, float deg) {
        double a = Math.toRadians(deg);
        float c = (float) Math.cos(a), s = (float) Math.sin(a);
        return new float[]{ v[0]*c + v[2]*s, v[1], -v[0]*s + v[2]*c };
    }

    private static float[] rotZ(float[] v, float deg) {
        double a = Math.toRadians(deg);
        float c = (float) Math.cos(a), s = (float) Math.sin(a);
        return new float[]{ v[0]*c - v[1]*s, v[0]*s + v[1]*c, v[2] };
    }

    /**
     * Returns the defaults when the object is null or the key is absent. Otherwise it reads the
     * first three elements as floats, and a shorter array throws.
     */
    static float[] vec3(JsonObject o, String key, float dx, float dy, float dz) {
        if (o == null || !o.has(key)) return new float[]{dx, dy, dz};
        JsonArray a = o.getAsJsonArray(key);
        return new float[]{ a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat() };
    }
}
