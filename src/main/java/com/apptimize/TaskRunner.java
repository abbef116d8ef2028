/*
 * Listener that, when an ExperimentData task starts, applies it with a callback tied to a
 * ResultHolder and hands the holder's result to the sink. Both callbacks then run finishTask.
 */
package com.apptimize;

public class TaskRunner implements ActionListener {
    public TaskRunner(ResultSink sink) {
        this.sink = sink;
    }

    ResultSink sink;
    public static boolean enabled = false;

    @Override
    public void onStarted(StateNode applyTask, SdkTask finishTask) {
        if (applyTask instanceof ExperimentData) {
            // A fresh holder per call keeps results from different tasks apart.
            final ResultHolder fut = ResultHolder.create();
            ((ExperimentData)applyTask).apply(new CallbackWrapper(new TaskRunnerCallback(this, fut)));
            sink.accept(fut.getResult());
        }
        // finishTask runs for every task, ExperimentData or not.
        finishTask.run();
    }

    @Override
    public void onFinished(StateNode applyTask, SdkTask finishTask) {
         finishTask.run();
    }
}
