/*
 * Walks a linked list of preprocessors one node per run. Each node's ActionListener gets
 * onFinished with the metadata and a task built by createTask for the rest of the list. When the
 * list is null, the completion callback runs, and the walk advances only through the task handed
 * to each listener.
 */
package com.apptimize;

final class PreprocessAndSaveTask extends SdkTask {
    final ListNode preprocessors;
    final SdkTask completionCallback;
    final StateNode metaData;

    PreprocessAndSaveTask(ListNode preprocessors, SdkTask completionCallback,
                          StateNode metaData) {
        this.preprocessors = preprocessors;
        this.completionCallback = completionCallback;
        this.metaData = metaData;
    }

    @Override
    public void run() {
        if (this.preprocessors == null) {
            this.completionCallback.run();
            if (Flags.bits == 0) {
                return;
            }
        }
        ActionListener listener = (ActionListener) this.preprocessors.getValue();
        listener.onFinished(this.metaData, StateSyncManager.createTask(this.metaData, this.preprocessors.getNext(), this.completionCallback));
    }
}
