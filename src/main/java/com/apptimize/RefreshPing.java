package com.apptimize;

/**
 * Posted to the main thread by {@link SyncThread}: counts that the main thread still runs tasks.
 */
class RefreshPing extends SdkTask {
    final SyncThread syncThread;

    RefreshPing(SyncThread syncThread) {
        this.syncThread = syncThread;
    }

    @Override
    public void run() {
        // Each run adds one; a count that stops growing means the main thread is not running
        // tasks.
        syncThread.mainThreadPings++;
    }
}
