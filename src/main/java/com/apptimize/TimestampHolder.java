package com.apptimize;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The metadata poll timer: runs its task every interval on a thread of its own, and remembers when it last ran.
 */
class TimestampHolder {
    private static final String TAG = TimestampHolder.class.getSimpleName();

    long timestamp;
    private long interval;
    private final SdkTask task;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> next;

    /**
     * Without a last run the timestamp is 0, so the first start polls at once.
     */
    TimestampHolder(final SdkTask task, final Long lastRun) {
        this.task = new TimestampRunnable(this, task);
        this.timestamp = lastRun == null ? 0 : lastRun;
    }

    /**
     * This takes effect at the next start, restart or stop. It must be above 0 by then, since
     * scheduleWithFixedDelay throws IllegalArgumentException for a delay of 0 or less.
     */
    synchronized void setInterval(final long interval) {
        this.interval = interval;
    }

    // polls from now on: first when the interval since the last run is over
    synchronized void start() {
        // Example: last run 10000, interval 60000, now 50000 gives a first poll in 20000 ms. An
        // overdue poll is clamped to 0 and runs at once.
        schedule(Math.max(0, timestamp + interval - System.currentTimeMillis()));
    }

    // a running poll takes the current interval
    synchronized void restart() {
        // A timer that never started stays stopped.
        if (next != null) {
            start();
        }
    }

    // polls at once, then every interval
    synchronized void stop() {
        schedule(0);
    }

    private void schedule(final long delay) {
        if (next != null) {
            // cancel(false) lets a poll that is running finish.
            next.cancel(false);
        }
        next = executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // A periodic task that throws is not run again. SafeRunner logs what the task
                // throws, so the schedule goes on.
                SafeRunner.execute(TAG, task);
            }
        }, delay, interval, TimeUnit.MILLISECONDS);
    }
}
