/*
 * Relays listener callbacks to an ExperimentManager: results go to applySnapshot, and a reset
 * schedules a sync and then reports processing.
 */
package com.apptimize;

/**
 * Forwards listener callbacks to the experiment manager.
 */
class ListenerAdapter implements Listener {
    final ExperimentManager manager;

    ListenerAdapter(ExperimentManager experimentManager) {
        manager = experimentManager;
    }

    @Override
    public void onResults(boolean pending, ResultsV3 state) { manager.applySnapshot(pending, state); }

    @Override
    public void onReset() {
        manager.scheduleSync();
        manager.notifyProcessed();
    }

    @Override
    public void onExperimentsChanged(ExperimentConfig old, ExperimentConfig config, ChangeType changeType) {
        // The snapshot is switched only when the new snapshot is active and the change is not
        // IGNORED. A null config throws a NullPointerException.
        if (config.getSnapshot().isActive() && changeType != ChangeType.IGNORED) manager.switchSnapshot(old, config);
    }
}
