package com.apptimize;

class DispatchRunnableTask extends Task {
    final SerialExecutor serialExecutor;
    final Task runnable;

    DispatchRunnableTask(SerialExecutor serialExecutor, Task runnable) {
        this.serialExecutor = serialExecutor;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        this.serialExecutor.dispatch(this.runnable);
    }
}
