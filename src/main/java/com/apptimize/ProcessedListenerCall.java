/*
 * Holds an experiments-processed listener and, when run, posts a ProcessedListenerTask built from
 * this call to the SDK thread instead of running it in place.
 */
package com.apptimize;

final class ProcessedListenerCall extends SdkTask {
    final Apptimize.OnExperimentsProcessedListener listener;

    ProcessedListenerCall(Apptimize.OnExperimentsProcessedListener onExperimentsProcessedListener) {
        this.listener = onExperimentsProcessedListener;
    }

    @Override
    public void run() {
        TaskDispatcher.postToSdkThread(new ProcessedListenerTask(this));
    }
}
