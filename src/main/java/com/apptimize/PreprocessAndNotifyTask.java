/*
 * Walks a linked list of preprocessors one node per run. Each node's ActionListener gets onStarted
 * with the metadata and a pending task built for the rest of the list. When the list is null, the
 * completion callback runs, and the walk advances only through the task handed to each listener.
 */
package com.apptimize;

final class PreprocessAndNotifyTask extends SdkTask {
    final ListNode preprocessors;
    final SdkTask completionCallback;
    final StateNode metaData;

    PreprocessAndNotifyTask(ListNode preprocessors, SdkTask completionCallback,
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
        listener.onStarted(this.metaData, StateSyncManager.createPendingTask(this.metaData, this.preprocessors.getNext(), this.completionCallback));
    }
}
