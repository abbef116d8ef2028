package com.apptimize;

/**
 * A registrar of {@link ScreenTracker}'s start; no view property of its kind is in the library yet.
 */
class ActionRegistrar {
    /**
     * The body is empty, so the registry is left as it was.
     */
    static void register(final EventRegistry r) {
    }
}
