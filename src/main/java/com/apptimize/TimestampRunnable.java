/*
 * Stamps the holder with the current wall-clock time under the holder's lock, then runs the
 * wrapped task. The stamp therefore marks when the task started, not when it finished.
 */
package com.apptimize;

class TimestampRunnable extends SdkTask {
    final SdkTask runnable;
    final TimestampHolder timestampHolder;

    TimestampRunnable(TimestampHolder timestampHolder, SdkTask runnable) {
        this.timestampHolder = timestampHolder;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        synchronized (timestampHolder) {
            timestampHolder.timestamp = System.currentTimeMillis();
        }
        runnable.run();
    }
}
