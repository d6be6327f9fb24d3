package com.prirovik.ads;

public class NoOpHelper {
    /**
     * Discards the event; calls have no effect.
     */
    public static void report(String event) {
        // Intentionally does nothing.
    }
}
