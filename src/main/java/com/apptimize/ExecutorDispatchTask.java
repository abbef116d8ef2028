/*
 * Schedules a ThreadTrackingTask through SafeRunner that reads this task's executor and runnable,
 * so the runnable executes with running-thread tracking and call tracing.
 */
package com.apptimize;

class ExecutorDispatchTask extends SdkTask {
    final SerialExecutor serialExecutor;
    final SdkTask runnable;

    ExecutorDispatchTask(SerialExecutor serialExecutor, SdkTask runnable) {
        this.serialExecutor = serialExecutor;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        SafeRunner.schedule(SerialExecutor.TAG, new ThreadTrackingTask(this));
    }
}
