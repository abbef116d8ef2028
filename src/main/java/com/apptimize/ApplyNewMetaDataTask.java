package com.apptimize;

import java.util.Set;

class ApplyNewMetaDataTask extends SdkTask {
    final ExperimentManager2 experimentManager2;
    final int sequenceNumber;
    final ExperimentContext newMetaMetaData;
    final ExperimentData newMetaData;
    final Event previousResultsV3;
    final Set variantsForced;
    final EvalContext filterState;

    ApplyNewMetaDataTask(ExperimentManager2 experimentManager2,
                         int sequenceNumber, ExperimentContext newMetaMetaData, ExperimentData newMetaData, Event previousResultsV3, Set variantsForced, EvalContext filterState) {
        this.experimentManager2 = experimentManager2;
        this.sequenceNumber = sequenceNumber;
        this.newMetaMetaData = newMetaMetaData;
        this.newMetaData = newMetaData;
        this.previousResultsV3 = previousResultsV3;
        this.variantsForced = variantsForced;
        this.filterState = filterState;
    }

    @Override
    public void run() {
        ExperimentContext currentState = experimentManager2.getCurrentState();
        // Skip when a newer state from this same instance has already been applied.
        if (!((currentState == null || currentState.getMetaData().getSequenceNumber() <= sequenceNumber) || currentState.getInstanceId() == null || !ExceptionFormatter.currentInstanceId().equals(currentState.getInstanceId()))) {
            return;
        }
        experimentManager2.currentStore.update(newMetaMetaData);
        experimentManager2.applyResult(this.newMetaData, this.previousResultsV3, newMetaMetaData, variantsForced, filterState.withSequenceNumber(sequenceNumber));
    }
}
