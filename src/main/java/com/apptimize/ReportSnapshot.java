package com.apptimize;

/**
 * For a stall report: every thread but the watchdog.
 */
class ReportSnapshot implements ThreadFilter {
    final SyncThread syncThread;

    ReportSnapshot(SyncThread syncThread) {
        this.syncThread = syncThread;
    }

    @Override
    public boolean include(Thread thread) {
        // Identity comparison: only the watchdog thread object itself is left out.
        return thread != syncThread;
    }
}
