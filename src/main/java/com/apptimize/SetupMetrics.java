/*
 * Writes one info log line summing up a setup run: how long it took, the metadata timeout, and
 * whether it was a first run or a version update.
 */
package com.apptimize;

/**
 * Where setup reports how it went.
 */
class SetupMetrics {
    private static final String TAG = SetupMetrics.class.getSimpleName();

    void record(final long setupMs, final Long metadataTimeoutMs, final boolean firstRun, final boolean versionUpdated) {
        // The timeout is a boxed Long, so a null one is printed as "null".
        AppLogger.logInfoTagged(TAG, "setup took " + setupMs + " ms (metadata timeout " + metadataTimeoutMs
                + " ms, first run " + firstRun + ", version updated " + versionUpdated + ")");
    }
}
