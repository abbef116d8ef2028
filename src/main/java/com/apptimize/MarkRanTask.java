/*
 * Marks the RunOnce as having run while holding its lock, then runs its task after the lock is
 * released.
 */
package com.apptimize;

class MarkRanTask extends SdkTask {
    final RunOnce runOnce;

    MarkRanTask(RunOnce runOnce) {
        this.runOnce = runOnce;
    }

    @Override
    public void run() {
        synchronized (this.runOnce.lock) {
            this.runOnce.ran = true;
        }
        runOnce.task.run();
    }
}
