package com.apptimize;

/**
 * The callback that {@link ExperimentData#apply} answers.
 */
class CallbackWrapper {
    final TaskRunnerCallback callback;

    CallbackWrapper(TaskRunnerCallback callback) {
        this.callback = callback;
    }

    /**
     * Passes the result straight on, on the calling thread; nothing is queued.
     */
    void deliver(Object result) {
        callback.onResult(result);
    }
}
