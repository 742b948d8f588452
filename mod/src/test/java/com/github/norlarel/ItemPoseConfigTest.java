/*
 * Loads a pose file with dotted item names and faulty lines, then checks which keys were kept.
 */
package com.github.norlarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The pose file's rules: names with dots, bad values, short keys. */
class ItemPoseConfigTest {

    @Test
    void dottedNamesSplitFromTheRightAndBadLinesAreSkipped(@TempDir Path config) throws Exception {
        // Keys split from the right: "my.sword.inventory.tx" is item "my.sword", view "inventory",
        // field "tx"; " 2 " is trimmed, while "abc", a two-part key and a line with no "=" are
        // skipped, leaving identity poses.
        Game.write(config, "geckoaddon/item_poses.properties",
                "my.sword.inventory.tx=1.5\nmy.sword.inventory.rx= 2 \nbad.entity.ty=abc\nshort.tx=3\nnoequals\n");
        ItemPoseConfig.init(config.toFile());
        ItemPoseConfig.Pose p = ItemPoseConfig.get("my.sword", "inventory");
        assertEquals(1.5f, p.tx);
        assertEquals(2f, p.rx);
        assertTrue(ItemPoseConfig.get("bad", "entity").isIdentity());
        assertTrue(ItemPoseConfig.get("short", "tx").isIdentity());
        assertTrue(ItemPoseConfig.get("sword", "inventory").isIdentity());
    }
}
