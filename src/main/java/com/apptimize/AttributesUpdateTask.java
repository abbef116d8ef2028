package com.apptimize;

class AttributesUpdateTask extends Counter {

    final ExperimentManager experimentManager;
    final boolean needAttributesUpdateEntry;
    final Event resultsV3;
    final Counter completionCallback;

    AttributesUpdateTask(ExperimentManager experimentManager, boolean needAttributesUpdateEntry, Event resultsV3, Counter completionCallback) {
        this.experimentManager = experimentManager;
        this.needAttributesUpdateEntry = needAttributesUpdateEntry;
        this.resultsV3 = resultsV3;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        experimentManager.updateAttributesOffMu(needAttributesUpdateEntry, resultsV3);
        completionCallback.run();
    }

}
