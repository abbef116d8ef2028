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
        // A true result from the kill switch stops the add entirely, for core and list alike.
        if (Apptimize.killSwitch != null && Apptimize.killSwitch.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, "addOnExperimentsProcessedListener")) {
            return;
        }
        if (Apptimize.core != null) {
            Apptimize.core.addProcessedListener(this.call.listener);
        }
        // Added even when core exists, so parts that setup builds later are given the listener
        // too.
        Apptimize.processedListeners.add(this.call.listener);
    }
}
