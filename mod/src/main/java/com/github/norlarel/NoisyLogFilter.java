package com.github.norlarel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Line-buffered filtering decorator on {@link System#out} that drops known
 * harmless animation warnings filling the console at startup.
 *
 * <p>Currently suppressed:
 * <ul>
 *   <li>{@code "Could not load animation: creeper_idle"}</li>
 *   <li>{@code "Could not load animation: creeper_walk"}</li>
 * </ul>
 */
final class NoisyLogFilter extends OutputStream {

    /** Needle substrings; if a line contains any one of them it's dropped. */
    private static final String[] SUPPRESS_IF_CONTAINS = new String[] {
        "Could not load animation: creeper_idle",
        "Could not load animation: creeper_walk",
    };

    /** Max buffered line length before flushing as-is. */
    private static final int MAX_BUFFERED = 1 << 20;

    private final OutputStream real;
    private final ByteArrayOutputStream lineBuf = new ByteArrayOutputStream(256);

    private NoisyLogFilter(OutputStream real) {
        this.real = real;
    }

    /** Replaces System.out with a stream wrapping the filter, without auto-flush. */
    static void install() {
        PrintStream orig = System.out;
        // false disables auto-flush, so a line printed in pieces is checked whole; only an explicit
        // flush passes a partial line on. The previous System.out is wrapped, so installing twice
        // nests two filters.
        System.setOut(new PrintStream(new NoisyLogFilter(orig), false));
    }

    @Override
    public synchronized void write(int b) throws IOException {
        lineBuf.write(b);
        // The line is checked including its '\n'. Lines longer than 1 << 20 = 1,048,576 bytes are
        // passed on in chunks, and each chunk is checked on its own.
        if (b == '\n' || lineBuf.size() >= MAX_BUFFERED) flushLine();
    }

    @Override
    public synchronized void write(byte[] b, int off, int len) throws IOException {
        // Each byte goes through write(int); the monitor is reentrant, so this does not block
        // itself.
        for (int i = 0; i < len; i++) write(b[off + i]);
    }

    private void flushLine() throws IOException {
        byte[] line = lineBuf.toByteArray();
        lineBuf.reset();
        String text = new String(line, java.nio.charset.StandardCharsets.UTF_8);
        for (String needle : SUPPRESS_IF_CONTAINS) {
            // A dropped line loses its newline too, so no blank line is left behind.
            if (text.contains(needle)) return;
        }
        // Writes the original bytes; UTF-8 decoding is used only for matching.
        real.write(line);
    }

    @Override
    public synchronized void flush() throws IOException {
        // A partial line is passed on too, so text printed without a newline is not held back.
        if (lineBuf.size() > 0) flushLine();
        real.flush();
    }
}
