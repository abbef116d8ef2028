package com.apptimize;

final class TestRunListenerCall extends SdkTask {
    final Apptimize.OnTestRunListener val$l;

    TestRunListenerCall(Apptimize.OnTestRunListener onTestRunListener) {
        this.val$l = onTestRunListener;
    }

    @Override
    public void run() {
        TaskDispatcher.execute(new TestRunListenerTask(this));
    }
}
