package com.apptimize;

class TimestampRunnable extends Task {
    final Task runnable;
    final TimestampHolder timestampHolder;

    TimestampRunnable(TimestampHolder timestampHolder, Task runnable) {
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
