package com.apptimize;

/**
 * Hands new experiment metadata to the experiment manager on its event queue.
 */
class QueueEventTask extends SdkTask {
    final ExperimentManager experimentManager;
    final ExperimentData eventType;
    final String controlEventVar;
    final String data;
    final boolean attributePresent;

    QueueEventTask(ExperimentManager experimentManager, ExperimentData eventType, String controlEventVar,
                   String data, boolean attributePresent) {
        this.experimentManager = experimentManager;
        this.eventType = eventType;
        this.controlEventVar = controlEventVar;
        this.data = data;
        this.attributePresent = attributePresent;
    }

    @Override
    public void run() {
        experimentManager.onEvent(eventType, controlEventVar, data, attributePresent);
    }
}
