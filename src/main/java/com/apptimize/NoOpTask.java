package com.apptimize;

class NoOpTask extends Counter {

    final ExperimentManager experimentManager;

    NoOpTask(ExperimentManager experimentManager) {
        this.experimentManager = experimentManager;
    }

    @Override
    public void run() {
        // Intentionally empty.
    }

}
