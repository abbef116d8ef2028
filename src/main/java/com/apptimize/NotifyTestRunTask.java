/*
 * When run, hands the stored test info and enrolling flag to the listener's onTestRun, on whatever
 * thread runs the task; all four fields are fixed at construction.
 */
package com.apptimize;

class NotifyTestRunTask extends SdkTask {
    final ExperimentManager experimentManager;
    final Apptimize.OnTestRunListener listener;
    final ApptimizeTestInfo testInfo;
    final boolean enrolling;

    NotifyTestRunTask(ExperimentManager experimentManager, Apptimize.OnTestRunListener listener,
                      ApptimizeTestInfo testInfo, boolean enrolling) {
        this.experimentManager = experimentManager;
        this.listener = listener;
        this.testInfo = testInfo;
        this.enrolling = enrolling;
    }

    @Override
    public void run() {
        this.listener.onTestRun(this.testInfo, this.enrolling);
    }
}
