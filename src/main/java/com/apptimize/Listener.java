package com.apptimize;

/**
 * Told by the {@link StateSyncManager} of new results, of the end of a processing run, and of each new
 * experiment snapshot.
 */
public interface Listener {

    void onResults(boolean pending, ResultsV3 results);

    void onReset();

    /**
     * Both the old and the new snapshot are passed, so a listener can compare them.
     */
    void onExperimentsChanged(ExperimentConfig oldConfig, ExperimentConfig newConfig, ChangeType changeType);
}
