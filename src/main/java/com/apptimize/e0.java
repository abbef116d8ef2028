package com.apptimize;

final class e0 extends SdkTask {
    final Apptimize.OnTestRunListener val$l;

    e0(Apptimize.OnTestRunListener onTestRunListener) {
        this.val$l = onTestRunListener;
    }

    @Override
    public void run() {
        TaskDispatcher.execute(new TestRunListenerTask(this));
    }
}
