package com.apptimize;

/**
 * Runs a task at once on the calling thread; what the task throws is logged under the caller's tag and goes no
 * further, so the thread that runs it lives on.
 */
class SafeRunner {
    private static final String FAILED = "task failed: ";

    static void schedule(String tag, Runnable task) {
        execute(tag, task);
    }

    // Runs the task under the given thread name.
    static void schedule(String tag, Runnable task, String threadName) {
        Thread thread = Thread.currentThread();
        String name = thread.getName();
        thread.setName(threadName);
        try {
            execute(tag, task);
        } finally {
            thread.setName(name);
        }
    }

    static void execute(String tag, Runnable task) {
        try {
            task.run();
        } catch (Throwable t) {
            AppLogger.logErrorTaggedWithThrowable(tag, FAILED + task.getClass().getSimpleName(), t);
        }
    }
}
