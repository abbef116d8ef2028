package com.apptimize;

class RefreshResultsTask extends SdkTask {
    final ExperimentManager2 experimentManager2;
    final Event newResultsV3;

    RefreshResultsTask(ExperimentManager2 experimentManager2, Event newResultsV3) {
        this.experimentManager2 = experimentManager2;
        this.newResultsV3 = newResultsV3;
    }

    @Override
    public void run() {
        Debug2.schedule(ExperimentManager2.logTag, new NotifyResultsListenersTask(this));
    }
}
