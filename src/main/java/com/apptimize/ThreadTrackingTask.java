/*
 * Runs the dispatched runnable while recording the current thread as the serial executor's running
 * thread. When a tracer is present, the run is bracketed with CallTracer begin and end.
 */
package com.apptimize;

class ThreadTrackingTask extends SdkTask {
    final ExecutorDispatchTask executorDispatchTask;

    ThreadTrackingTask(ExecutorDispatchTask executorDispatchTask) {
        this.executorDispatchTask = executorDispatchTask;
    }

    @Override
    public void run() {
        synchronized (this) {
            // The previous running thread is saved here and restored in finally, so the outer
            // value comes back even when the runnable throws.
            Thread thread = executorDispatchTask.serialExecutor.runningThread;
            executorDispatchTask.serialExecutor.runningThread = Thread.currentThread();
            try {
                if (CallTracer.current != null) {
                    CallTracer.current.begin(executorDispatchTask.runnable);
                }

                executorDispatchTask.runnable.run();
            } finally {
                if (CallTracer.current != null) {
                    CallTracer.current.end();
                }
                executorDispatchTask.serialExecutor.runningThread = thread;
            }
        }


    }
}
