package com.apptimize;

class RefreshResultsTask extends SdkTask {
    final StateSyncManager experimentManager2;
    final ResultsV3 newResultsV3;

    RefreshResultsTask(StateSyncManager experimentManager2, ResultsV3 newResultsV3) {
        this.experimentManager2 = experimentManager2;
        this.newResultsV3 = newResultsV3;
    }

    @Override
    public void run() {
        SafeRunner.schedule(StateSyncManager.logTag, new NotifyResultsListenersTask(this));
    }
}
