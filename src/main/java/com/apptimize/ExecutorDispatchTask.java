package com.apptimize;

class ExecutorDispatchTask extends Task {
    final SerialExecutor serialExecutor;
    final Task runnable;

    ExecutorDispatchTask(SerialExecutor serialExecutor, Task runnable) {
        this.serialExecutor = serialExecutor;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        Debug2.schedule(SerialExecutor.TAG, new ThreadTrackingTask(this));
    }
}
