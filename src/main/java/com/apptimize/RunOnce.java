package com.apptimize;

/**
 * A task that is to run once; {@link MarkRanTask} marks it ran and runs it.
 */
class RunOnce {
    final Object lock = new Object();
    boolean ran;
    final SdkTask task;

    RunOnce(SdkTask task) {
        this.task = task;
    }
}
