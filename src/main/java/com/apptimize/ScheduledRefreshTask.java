package com.apptimize;

/**
 * Tells the listeners that a processing run of the experiments has ended.
 */
class ScheduledRefreshTask extends SdkTask {
    final StateSyncManager stateSyncManager;

    ScheduledRefreshTask(StateSyncManager stateSyncManager) {
        this.stateSyncManager = stateSyncManager;
    }

    @Override
    public void run() {
        for (Listener listener : stateSyncManager.listeners) {
            listener.onReset();
        }
    }
}
