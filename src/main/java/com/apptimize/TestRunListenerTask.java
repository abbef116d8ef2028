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
        // When the kill switch's log call returns true, nothing changes: not the core and not the
        // kept listener.
        if (Apptimize.killSwitch != null && Apptimize.killSwitch.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, "setOnTestRunListener")) {
            return;
        }
        if (Apptimize.core != null) {
            Apptimize.core.setTestRunListener(this.call.listener);
        }
        // Kept even when there is no core yet, so that a core built later can be given it.
        Apptimize.testRunListener = this.call.listener;
    }
}
