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
        boolean conditionTrue = eventQueue.dispatcher.configProvider.getSettings().isEnabled();
        if (conditionTrue) {
            eventQueue.ensureHandler();
            eventQueue.applyEvent(entryToAddBuilder, entryStoreFlushing);
            if (EventJson.enabledFlag == 0) {
                return;
            }
        }
        eventQueue.dispatcher.methodBinding.dispatch(storeMethod, eventQueue.dispatcher.getTimestamp(), entryToAddBuilder, entryStoreFlushing);
    }

    private static final String storeMethod = "".intern();

}
