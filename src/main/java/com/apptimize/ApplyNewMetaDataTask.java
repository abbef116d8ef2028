/*
 * Applies newly fetched experiment data through the state sync manager unless the current state
 * already carries a newer version from this same instance. It stores the new context, applies the
 * result with the filter state stamped with the sequence number, and then schedules a refresh.
 */
package com.apptimize;

import java.util.Set;

class ApplyNewMetaDataTask extends SdkTask {
    final StateSyncManager stateSyncManager;
    final int sequenceNumber;
    final ExperimentContext newMetaMetaData;
    final ExperimentData newMetaData;
    final ResultsV3 previousResultsV3;
    final Set variantsForced;
    final Element filterState;

    ApplyNewMetaDataTask(StateSyncManager stateSyncManager,
                         int sequenceNumber, ExperimentContext newMetaMetaData, ExperimentData newMetaData, ResultsV3 previousResultsV3, Set variantsForced, Element filterState) {
        this.stateSyncManager = stateSyncManager;
        this.sequenceNumber = sequenceNumber;
        this.newMetaMetaData = newMetaMetaData;
        this.newMetaData = newMetaData;
        this.previousResultsV3 = previousResultsV3;
        this.variantsForced = variantsForced;
        this.filterState = filterState;
    }

    @Override
    public void run() {
        ExperimentContext currentState = stateSyncManager.getCurrentState();
        // Skip when a newer state from this same instance has already been applied.
        if (!((currentState == null || currentState.getData().getVersion() <= sequenceNumber) || currentState.getInstanceId() == null || !ExceptionFormatter.getInstanceId().equals(currentState.getInstanceId()))) {
            return;
        }
        stateSyncManager.currentStore.setContext(newMetaMetaData);
        // The filter state goes through withVersion(sequenceNumber), tying the applied result to
        // the same number the staleness check compared.
        stateSyncManager.applyResult(this.newMetaData, this.previousResultsV3, newMetaMetaData, variantsForced, filterState.withVersion(sequenceNumber));
        stateSyncManager.scheduleRefresh();
    }
}
