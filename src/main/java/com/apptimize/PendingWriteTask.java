/*
 * Timer task that a PendingCounter schedules: running it writes the pending events to storage
 * through flushNow.
 */
package com.apptimize;

class PendingWriteTask extends SdkTask {

    final PendingCounter pendingCounter;

    PendingWriteTask(PendingCounter pendingCounter) {
        this.pendingCounter = pendingCounter;
    }

    @Override
    public void run() {
        this.pendingCounter.flushNow();
    }

}
