/*
 * Holds a test-run listener and, when run, executes a TestRunListenerTask built from this call
 * through the dispatcher.
 */
package com.apptimize;

final class TestRunListenerCall extends SdkTask {
    final Apptimize.OnTestRunListener listener;

    TestRunListenerCall(Apptimize.OnTestRunListener onTestRunListener) {
        this.listener = onTestRunListener;
    }

    @Override
    public void run() {
        TaskDispatcher.execute(new TestRunListenerTask(this));
    }
}
