package com.apptimize;

/**
 * Ends a processing run of stored metadata: runs the caller's completion task.
 */
class CompletionTask extends SdkTask {
    final StateSyncManager stateSyncManager;
    final SdkTask finished;

    CompletionTask(StateSyncManager stateSyncManager, SdkTask finished) {
        this.stateSyncManager = stateSyncManager;
        this.finished = finished;
    }

    @Override
    public void run() {
        // Runs the caller's task on whatever thread runs this one.
        finished.run();
    }
}
