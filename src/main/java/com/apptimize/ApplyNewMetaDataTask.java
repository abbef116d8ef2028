package com.apptimize;

import java.util.Set;

class ApplyNewMetaDataTask extends SdkTask {
    final StateSyncManager experimentManager2;
    final int sequenceNumber;
    final ExperimentContext newMetaMetaData;
    final ExperimentData newMetaData;
    final ResultsV3 previousResultsV3;
    final Set variantsForced;
    final Element filterState;

    ApplyNewMetaDataTask(StateSyncManager experimentManager2,
                         int sequenceNumber, ExperimentContext newMetaMetaData, ExperimentData newMetaData, ResultsV3 previousResultsV3, Set variantsForced, Element filterState) {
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
        if (!((currentState == null || currentState.getData().getVersion() <= sequenceNumber) || currentState.getInstanceId() == null || !ExceptionFormatter.getDefault().equals(currentState.getInstanceId()))) {
            return;
        }
        experimentManager2.currentStore.setContext(newMetaMetaData);
        experimentManager2.applyResult(this.newMetaData, this.previousResultsV3, newMetaMetaData, variantsForced, filterState.withVersion(sequenceNumber));
        experimentManager2.scheduleRefresh();
    }
}
