package com.apptimize;

/**
 * A task waiting for the main thread; its caller waits on it until {@link #done}.
 */
class PendingTask2 {
    final SdkTask task;
    boolean done;

    PendingTask2(SdkTask task) {
        this.task = task;
    }
}
