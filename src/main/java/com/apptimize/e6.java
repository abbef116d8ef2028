package com.apptimize;

final class e6 extends SdkTask {
    final Apptimize.OnExperimentsProcessedListener val$l;

    e6(Apptimize.OnExperimentsProcessedListener onExperimentsProcessedListener) {
        this.val$l = onExperimentsProcessedListener;
    }

    @Override
    public void run() {
        TaskDispatcher.post2(new ProcessedListenerTask(this));
    }
}
