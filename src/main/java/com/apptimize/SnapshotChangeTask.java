/*
 * A task that tells each listener of a StateSyncManager that the experiments changed. It is given
 * the old config, the new config and the kind of change when it is built, and hands them to every
 * listener when it runs.
 */
package com.apptimize;

class SnapshotChangeTask extends SdkTask {
    final StateSyncManager stateSyncManager;
    final ExperimentConfig oldConfig;
    final ExperimentConfig newConfig;
    final ChangeType changeType;

    SnapshotChangeTask(StateSyncManager stateSyncManager, ExperimentConfig oldConfig, ExperimentConfig newConfig,
                       ChangeType changeType) {
        this.stateSyncManager = stateSyncManager;
        this.oldConfig = oldConfig;
        this.newConfig = newConfig;
        this.changeType = changeType;
    }

    @Override
    public void run() {
        // The listener collection is read when the task runs, not when it is built, so the
        // listeners at run time are the ones notified.
        for (Listener listener : stateSyncManager.listeners) {
            listener.onExperimentsChanged(oldConfig, newConfig, changeType);
        }
    }
}
