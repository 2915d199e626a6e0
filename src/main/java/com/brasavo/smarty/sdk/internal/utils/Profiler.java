/*
 * Times one piece of work when enabled (the wrappers enable it when their logger traces): the
 * milliseconds from its creation to each mark and to log(), which writes them at trace level.
 */
package com.brasavo.smarty.sdk.internal.utils;

import org.slf4j.Logger;

public class Profiler {
    private final String name;
    private final boolean enabled;
    private final long start = System.nanoTime();
    private final StringBuilder marks = new StringBuilder();

    public Profiler(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    void mark(String step) {
        if (enabled) {
            marks.append(", ").append(step).append(": ").append(elapsedMs()).append(" ms");
        }
    }

    public void log(Logger logger) {
        if (enabled) {
            logger.trace("{}: {} ms{}", name, elapsedMs(), marks);
        }
    }

    private double elapsedMs() {
        return (System.nanoTime() - start) / 1000000.0;
    }
}
