package com.apptimize;

/**
 * Loads the snapshot of stored metadata that is not {@link ExperimentData}. All metadata of this build is
 * ExperimentData, so there is never such a snapshot: the load finds none.
 */
class SnapshotLoader {

    static ExperimentConfig load(final EventStore store, final SdkContext context) {
        // Callers must handle null: this always returns it.
        return null;
    }
}
