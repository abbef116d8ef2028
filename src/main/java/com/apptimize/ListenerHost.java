package com.apptimize;

/**
 * Runs on the listener thread once the experiments are processed: tells the snapshot listeners on the main thread.
 */
class ListenerHost implements Runnable {
    final ExperimentManager experimentManager;

    ListenerHost(ExperimentManager experimentManager) {
        this.experimentManager = experimentManager;
    }

    @Override
    public void run() {
        // Hands the work to the main thread, because the snapshot listeners are told there and not
        // on this thread.
        UserStore.runOnMainThread(new NotifyShutdownTask(this));
    }
}
