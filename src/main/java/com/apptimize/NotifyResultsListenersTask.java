/*
 * Delivers the refresh task's new results to the listeners registered on the state sync manager,
 * together with whether the manager has pending changes. hasPendingChanges is queried again for
 * each listener.
 */
package com.apptimize;

class NotifyResultsListenersTask extends SdkTask {
    final RefreshResultsTask refreshResultsTask;

    NotifyResultsListenersTask(RefreshResultsTask refreshResultsTask) {
        this.refreshResultsTask = refreshResultsTask;
    }

    @Override
    public void run() {
        int flags = Flags.bits;
        for (Listener listener : this.refreshResultsTask.stateSyncManager.listeners) {
            listener.onResults(this.refreshResultsTask.stateSyncManager.hasPendingChanges(), refreshResultsTask.newResultsV3);
            if (flags != 0) {
                return;
            }
        }
    }
}
