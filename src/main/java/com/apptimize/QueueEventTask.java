/*
 * Keeps the metadata, its etag and hash and the force flag from construction, and passes them
 * unchanged to onEvent when run.
 */
package com.apptimize;

/**
 * Hands new experiment metadata to the experiment manager on its event queue.
 */
class QueueEventTask extends SdkTask {
    final ExperimentManager experimentManager;
    final ExperimentData experimentData;
    final String etag;
    final String hash;
    final boolean forceApply;

    QueueEventTask(ExperimentManager experimentManager, ExperimentData experimentData, String etag,
                   String hash, boolean forceApply) {
        this.experimentManager = experimentManager;
        this.experimentData = experimentData;
        this.etag = etag;
        this.hash = hash;
        this.forceApply = forceApply;
    }

    @Override
    public void run() {
        // All fields are final, so each run sends the same arguments.
        experimentManager.onEvent(experimentData, etag, hash, forceApply);
    }
}
