package com.apptimize;

/**
 * Puts what applying metadata gave into the task runner's holder.
 */
class TaskRunnerCallback {
    final TaskRunner taskRunner;
    final ResultHolder holder;

    TaskRunnerCallback(TaskRunner taskRunner, ResultHolder holder) {
        this.taskRunner = taskRunner;
        this.holder = holder;
    }

    /**
     * The result goes to the holder as it is, null included.
     */
    void onResult(Object result) {
        holder.set(result);
    }
}
