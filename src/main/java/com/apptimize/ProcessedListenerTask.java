package com.apptimize;

/**
 * Adds the app's experiments-processed listener; it is kept for the parts that setup builds later.
 */
final class ProcessedListenerTask extends SdkTask {
    final ProcessedListenerCall this$0;

    ProcessedListenerTask(ProcessedListenerCall call) {
        this.this$0 = call;
    }

    @Override
    public void run() {
        if (Apptimize.z != null && Apptimize.z.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.u, "addOnExperimentsProcessedListener")) {
            return;
        }
        if (Apptimize.g != null) {
            Apptimize.g.addProcessedListener(this.this$0.val$l);
        }
        Apptimize.processedListeners.add(this.this$0.val$l);
    }
}
