/*
 * Checks GeoModelGeometry's box maths on small geometry JSON: a cube turned about its centre, then
 * finding a handle bone by a name filter or, when no name matches, by its shape.
 */
package com.github.norlarel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

/** The bounds and grip rules GeoAutoPose rests on. */
class GeoModelGeometryTest {

    static JsonObject model(String bones) {
        return new JsonParser().parse("{\"minecraft:geometry\":[{\"bones\":[" + bones + "]}]}").getAsJsonObject();
    }

    /**
     * Order is min x, y, z then max x, y, z, as in every expected array below.
     */
    static float[] box(GeoModelGeometry.Bounds b) {
        return new float[]{b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ};
    }

    @Test
    void boundsTurnACubeAboutItsCentre() {
        // The 4x1x1 cube spans x 0..4 with centre (2, 0.5, 0.5); turned 90° about z, its long side
        // lies along y, giving x 1.5..2.5 and y -1.5..2.5 with z unchanged.
        JsonObject m = model("{\"cubes\":[{\"origin\":[0,0,0],\"size\":[4,1,1],\"rotation\":[0,0,90]}]}");
        assertArrayEquals(new float[]{1.5f, -1.5f, 0f, 2.5f, 2.5f, 1f}, box(GeoModelGeometry.computeBounds(m)), 1e-5f);
    }

    @Test
    void handleIsFoundByBoneNameOrByThinness() {
        String handle = "{\"name\":\"%s\",\"cubes\":[{\"origin\":[-0.5,0,-0.5],\"size\":[1,6,1]}]},";
        String rest = "{\"name\":\"guard\",\"cubes\":[{\"origin\":[-3,6,-3],\"size\":[6,1,6]}]},"
                + "{\"name\":\"blade\",\"cubes\":[{\"origin\":[-1.5,7,-1.5],\"size\":[3,13,3]}]}";
        JsonObject named = model(String.format(handle, "Upper_Hilt") + rest);
        // The filter tests lower-case "hilt" while the bone is "Upper_Hilt", so the expected box
        // holds only if computeBounds passes the name in lower case.
        GeoModelGeometry.BoneNameFilter hilt = new GeoModelGeometry.BoneNameFilter() {
            public boolean matches(String name) { return name.contains("hilt"); }
        };
        assertArrayEquals(new float[]{-0.5f, 0f, -0.5f, 0.5f, 6f, 0.5f}, box(GeoModelGeometry.computeBounds(named, hilt)));

        JsonObject unnamed = model(String.format(handle, "a") + rest);
        assertNull(GeoModelGeometry.computeBounds(unnamed, hilt));
        assertArrayEquals(new float[]{-0.5f, 0f, -0.5f, 0.5f, 6f, 0.5f}, box(GeoModelGeometry.findHandleByThinness(unnamed)));

        // Unlike the 1x6x1 bone picked from among wider bones above, a lone 2x10x2 cube gives no
        // handle.
        assertNull(GeoModelGeometry.findHandleByThinness(model("{\"cubes\":[{\"origin\":[0,0,0],\"size\":[2,10,2]}]}")));
    }
}
