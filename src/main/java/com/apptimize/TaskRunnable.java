package com.apptimize;

/**
 * Runs a task posted to the main thread; what it throws is logged and does not reach the app.
 */
class TaskRunnable implements Runnable {

    final SdkTask task;

    TaskRunnable(final SdkTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Failures are logged under UserStore's tag, whatever the task is.
        SafeRunner.execute(UserStore.tag, task);
    }
}
