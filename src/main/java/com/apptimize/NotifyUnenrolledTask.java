/*
 * When run, calls the listener's onUnenrolledInTest with the test info and unenrollment reason
 * taken at construction; the task picks no thread itself and runs wherever its runner executes it.
 */
package com.apptimize;

class NotifyUnenrolledTask extends SdkTask {
    final ExperimentManager experimentManager;
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final ApptimizeTestInfo testInfo;
    final Apptimize.UnenrollmentReason reason;

    NotifyUnenrolledTask(ExperimentManager experimentManager, Apptimize.OnTestEnrollmentChangedListener listener,
                         ApptimizeTestInfo testInfo, Apptimize.UnenrollmentReason reason) {
        this.experimentManager = experimentManager;
        this.listener = listener;
        this.testInfo = testInfo;
        this.reason = reason;
    }

    @Override
    public void run() {
        this.listener.onUnenrolledInTest(this.testInfo, this.reason);
    }
}
