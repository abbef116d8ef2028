/*
 * Its run returns at once and touches no state, so it works as a task that does nothing when it is
 * executed.
 */
package com.apptimize;

class NoOpTask extends SdkTask {

    final ExperimentManager experimentManager;

    NoOpTask(ExperimentManager experimentManager) {
        this.experimentManager = experimentManager;
    }

    @Override
    public void run() {
        // Intentionally empty.
    }

}
