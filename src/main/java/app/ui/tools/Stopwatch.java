/*
 * Starts timing when constructed. stop() logs the whole elapsed milliseconds, truncated, and
 * returns them; it can be called again and measures from the same start.
 */
package app.ui.tools;

import app.ui.UiBuilder;

/**
 * Measures the time from construction to stop() and logs it under the given name.
 */
public class Stopwatch {

    private final String name;
    private final long startNanos = System.nanoTime();

    public Stopwatch(String name) {
        this.name = name;
    }

    public long stop() {
        long ms = (System.nanoTime() - startNanos) / 1_000_000;
        UiBuilder.log(name + ": " + ms + " ms");
        return ms;
    }
}
