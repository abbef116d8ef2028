package com.apptimize;

/**
 * Sets the app's test-run listener; it is kept for the parts that setup builds later.
 */
final class TestRunListenerTask extends SdkTask {
    final TestRunListenerCall this$0;

    TestRunListenerTask(TestRunListenerCall call) {
        this.this$0 = call;
    }

    @Override
    public void run() {
        if (Apptimize.z != null && Apptimize.z.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.u, "setOnTestRunListener")) {
            return;
        }
        if (Apptimize.g != null) {
            Apptimize.g.setTestRunListener(this.this$0.val$l);
        }
        Apptimize.testRunListener = this.this$0.val$l;
    }
}
