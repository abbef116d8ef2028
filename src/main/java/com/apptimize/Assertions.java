package com.apptimize;

import java.util.Arrays;

/**
 * Debug traces of the library. They write only in a debug build (FeatureFlags.debugChecks).
 */
public class Assertions {

    private static final String TAG = Assertions.class.getSimpleName();

    /**
     * The args are appended with Arrays.toString: log("x", 1, 2) writes "x[1, 2]", and log("x")
     * writes "x[]".
     */
    public static void log(final String message, final Object... args) {
        if (FeatureFlags.debugChecks) {
            AppLogger.logDebug(TAG, message + Arrays.toString(args));
        }
    }

    public static void record(final String message) {
        log(message);
    }

    public static void trace(final String message, final Object subject) {
        log(message, subject);
    }

    public static void traceMatch(final String message, final Object match) {
        log(message, match);
    }

    /**
     * Fails in a debug build when the value is missing.
     */
    public static void check(final String message, final Object value) {
        // Outside a debug build a null value passes without any effect.
        if (FeatureFlags.debugChecks && value == null) {
            throw new AssertionError(message);
        }
    }
}
