package com.apptimize;

/**
 * Adds the app's experiments-processed listener; it is kept for the parts that setup builds later.
 */
final class ProcessedListenerTask extends SdkTask {
    final ProcessedListenerCall call;

    ProcessedListenerTask(ProcessedListenerCall call) {
        this.call = call;
    }

    @Override
    public void run() {
        if (Apptimize.z != null && Apptimize.z.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.u, "addOnExperimentsProcessedListener")) {
            return;
        }
        if (Apptimize.g != null) {
            Apptimize.g.addProcessedListener(this.call.listener);
        }
        Apptimize.processedListeners.add(this.call.listener);
    }
}
