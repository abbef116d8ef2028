package com.apptimize;

import java.util.concurrent.Executor;

/**
 * Hands a task to an executor.
 */
class ThreadScheduler {

    /**
     * The executor decides which thread runs the task and when.
     */
    static void execute(Executor executor, Runnable task) {
        executor.execute(task);
    }
}
