/*
 * Runs host.Launcher.main on an empty temporary game directory, with standard input holding the
 * single console line geckoreload and standard output captured. It then checks the log for the
 * keybind, the missing extendeditems folder and the reload answer, and checks that the poses file
 * now exists.
 */
package com.github.norlarel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1: the launcher starts the mod on an empty game directory and runs /geckoreload from its console. */
class StartTest {

    @Test
    void launcherStartsTheModAndAnswersGeckoreload(@TempDir Path game) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream("geckoreload\n".getBytes(StandardCharsets.UTF_8)));
        // Autoflush with UTF-8, matched by the decode below, keeps the Cyrillic log lines
        // readable.
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            host.Launcher.main(new String[]{game.toString()});
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        String log = buf.toString("UTF-8");
        assertTrue(log.contains("Pose editor keybind (P) registered"), log);
        assertTrue(log.contains("папки extendeditems нет: " + new File(game.toFile(), "config/extendeditems")), log);
        assertTrue(log.contains("[GeckolibAddon] позы перезагружены"), log);
        assertTrue(Files.isRegularFile(game.resolve("config/geckoaddon_poses.properties")));
    }
}
