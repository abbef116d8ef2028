package com.apptimize;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task once after a delay; scheduling again before it ran moves it to the new time.
 */
class Flusher {
    private final SdkTask task;
    private final Handler handler;
    private FlusherRunTask pending;

    Flusher(final SdkTask task, final Looper looper) {
        this.task = task;
        this.handler = new Handler(looper);
    }

    synchronized void schedule(final long delay) {
        handler.removeCallbacks(pending);
        pending = new FlusherRunTask(this);
        handler.postDelayed(pending, delay);
    }

    synchronized void runNow() {
        handler.removeCallbacks(pending);
        pending = null;
        flush();
    }

    void flush() {
        task.run();
    }
}
