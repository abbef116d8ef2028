package com.apptimize;

/**
 * Sets the app's test-run listener; it is kept for the parts that setup builds later.
 */
final class TestRunListenerTask extends SdkTask {
    final TestRunListenerCall call;

    TestRunListenerTask(TestRunListenerCall call) {
        this.call = call;
    }

    @Override
    public void run() {
        if (Apptimize.z != null && Apptimize.z.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.u, "setOnTestRunListener")) {
            return;
        }
        if (Apptimize.g != null) {
            Apptimize.g.setTestRunListener(this.call.listener);
        }
        Apptimize.testRunListener = this.call.listener;
    }
}
