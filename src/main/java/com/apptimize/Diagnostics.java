package com.apptimize;

/**
 * Traces what the experiment state holds and when it is read, in the verbose log.
 */
final class Diagnostics {

    private static final String TAG = Diagnostics.class.getSimpleName();

    private Diagnostics() {
    }

    static void record(final String label, final Object value) {
        // No separator is added: label "ids=" and value 3 log "ids=3".
        AppLogger.logVerboseTagged(TAG, label + value);
    }

    static void mark(final String label) {
        AppLogger.logVerboseTagged(TAG, label);
    }
}
