package com.apptimize;

/**
 * For the trace's samples: the threads that are running, but the watchdog.
 */
class TraceSnapshot implements ThreadFilter {
    final SyncThread syncThread;

    TraceSnapshot(SyncThread syncThread) {
        this.syncThread = syncThread;
    }

    @Override
    public boolean include(Thread thread) {
        // Skips the watchdog itself and every thread that is blocked, waiting or sleeping when the
        // filter runs.
        return thread != syncThread && thread.getState() == Thread.State.RUNNABLE;
    }
}
