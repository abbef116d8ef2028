package com.apptimize;

class NotifyResultsListenersTask extends SdkTask {
    final RefreshResultsTask refreshResultsTask;

    NotifyResultsListenersTask(RefreshResultsTask refreshResultsTask) {
        this.refreshResultsTask = refreshResultsTask;
    }

    @Override
    public void run() {
        int flags = Flags.bits;
        for (Listener listener : this.refreshResultsTask.experimentManager2.listeners) {
            listener.onResults(this.refreshResultsTask.experimentManager2.hasPendingChanges(), refreshResultsTask.newResultsV3);
            if (flags != 0) {
                return;
            }
        }
    }
}
