package com.apptimize;

/**
 * A task waiting for the main thread; its caller waits on it until {@link #done}.
 */
class MainThreadEntry {
    final SdkTask task;
    /**
     * False until the task has run on the main thread.
     */
    boolean done;

    MainThreadEntry(SdkTask task) {
        this.task = task;
    }
}
