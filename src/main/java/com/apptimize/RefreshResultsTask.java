/*
 * Schedules a NotifyResultsListenersTask through SafeRunner that carries the new results, so
 * listeners are told when that task runs rather than inside this one.
 */
package com.apptimize;

class RefreshResultsTask extends SdkTask {
    final StateSyncManager stateSyncManager;
    final ResultsV3 newResultsV3;

    RefreshResultsTask(StateSyncManager stateSyncManager, ResultsV3 newResultsV3) {
        this.stateSyncManager = stateSyncManager;
        this.newResultsV3 = newResultsV3;
    }

    @Override
    public void run() {
        SafeRunner.schedule(StateSyncManager.logTag, new NotifyResultsListenersTask(this));
    }
}
