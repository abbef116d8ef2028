/*
 * Reloads experiment enrollments from the given results and then runs a follow-up task, so the
 * callback runs only after the reload has finished.
 */
package com.apptimize;

class AttributesUpdateTask extends SdkTask {

    final ExperimentManager experimentManager;
    final boolean needAttributesUpdateEntry;
    final ResultsV3 resultsV3;
    final SdkTask completionCallback;

    AttributesUpdateTask(ExperimentManager experimentManager, boolean needAttributesUpdateEntry, ResultsV3 resultsV3, SdkTask completionCallback) {
        this.experimentManager = experimentManager;
        this.needAttributesUpdateEntry = needAttributesUpdateEntry;
        this.resultsV3 = resultsV3;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        experimentManager.reloadEnrollments(needAttributesUpdateEntry, resultsV3);
        // The callback runs on the same thread right after the reload; if reloadEnrollments
        // throws, the callback is skipped.
        completionCallback.run();
    }

}
