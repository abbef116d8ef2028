package com.apptimize;

class EntryStoreFlushTask extends SdkTask {

    final EventQueue eventQueue;
    final RequestBuilder entryToAddBuilder;
    final EventPriority entryStoreFlushing;

    EntryStoreFlushTask(EventQueue eventQueue, RequestBuilder entryToAddBuilder, EventPriority entryStoreFlushing) {
        this.eventQueue = eventQueue;
        this.entryToAddBuilder = entryToAddBuilder;
        this.entryStoreFlushing = entryStoreFlushing;
    }

    @Override
    public void run() {
        boolean conditionTrue = eventQueue.experimentManager.sdkState.getConnectivity().isConnected();
        if (conditionTrue) {
            eventQueue.assertOffMu();
            eventQueue.flushEntryBuilderAndStore(entryToAddBuilder, entryStoreFlushing);
            if (EventJson.enabledFlag == 0) {
                return;
            }
        }
        eventQueue.experimentManager.testRunListener.notifyEvent(storeMethod, entryToAddBuilder, entryStoreFlushing);
    }

    private static final String storeMethod = "".intern();

}
