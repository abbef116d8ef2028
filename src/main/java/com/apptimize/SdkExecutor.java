package com.apptimize;

import java.util.concurrent.ExecutorService;

/**
 * Runs the library's tasks off the caller's thread, and tells the time that they are stamped with.
 */
class SdkExecutor {
    private final Clock clock;

    SdkExecutor(final Clock clock) {
        this.clock = clock;
    }

    void execute(final ExecutorService executor, final SdkTask task) {
        executor.execute(task);
    }

    long currentTime() {
        return clock.now();
    }
}
