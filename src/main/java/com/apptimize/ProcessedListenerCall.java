package com.apptimize;

final class ProcessedListenerCall extends SdkTask {
    final Apptimize.OnExperimentsProcessedListener val$l;

    ProcessedListenerCall(Apptimize.OnExperimentsProcessedListener onExperimentsProcessedListener) {
        this.val$l = onExperimentsProcessedListener;
    }

    @Override
    public void run() {
        TaskDispatcher.post2(new ProcessedListenerTask(this));
    }
}
