package com.apptimize;

import java.util.concurrent.Executor;

/**
 * Hands tasks to an executor's thread and runs each there through {@link SafeRunner}, so that a task that throws is
 * logged and the thread lives on; {@link #runningThread} is the thread running a task, while one runs.
 */
class SerialExecutor {
    static final String TAG = SerialExecutor.class.getSimpleName();

    private final Executor executor;
    Thread runningThread;

    SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    void execute(SdkTask task) {
        executor.execute(new DispatchRunnableTask(this, task));
    }

    void dispatch(SdkTask task) {
        new ExecutorDispatchTask(this, task).run();
    }
}
