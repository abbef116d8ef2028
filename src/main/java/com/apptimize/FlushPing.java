package com.apptimize;

/**
 * Posted to the SDK thread by {@link SyncThread}: counts that the SDK thread still runs tasks.
 */
class FlushPing extends SdkTask {
    final SyncThread syncThread;

    FlushPing(SyncThread syncThread) {
        this.syncThread = syncThread;
    }

    @Override
    public void run() {
        syncThread.sdkThreadPings++;
    }
}
