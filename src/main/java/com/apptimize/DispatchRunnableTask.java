/*
 * Hands the wrapped task to the serial executor's dispatch method when run, letting other code
 * schedule work onto that executor as a task.
 */
package com.apptimize;

class DispatchRunnableTask extends SdkTask {
    final SerialExecutor serialExecutor;
    final SdkTask runnable;

    DispatchRunnableTask(SerialExecutor serialExecutor, SdkTask runnable) {
        this.serialExecutor = serialExecutor;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        this.serialExecutor.dispatch(this.runnable);
    }
}
