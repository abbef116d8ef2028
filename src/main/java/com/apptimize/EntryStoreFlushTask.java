/*
 * When settings are enabled, applies an entry builder to the event queue at a given priority;
 * otherwise passes the builder and priority, with a timestamp, to the method binding's dispatch.
 */
package com.apptimize;

class EntryStoreFlushTask extends SdkTask {

    final EventQueue eventQueue;
    final RequestBuilder entryToAddBuilder;
    final EventPriority priority;

    EntryStoreFlushTask(EventQueue eventQueue, RequestBuilder entryToAddBuilder, EventPriority priority) {
        this.eventQueue = eventQueue;
        this.entryToAddBuilder = entryToAddBuilder;
        this.priority = priority;
    }

    @Override
    public void run() {
        boolean conditionTrue = eventQueue.dispatcher.configProvider.getSettings().isEnabled();
        if (conditionTrue) {
            eventQueue.ensureHandler();
            eventQueue.applyEvent(entryToAddBuilder, priority);
            // When the enabled flag is not zero, an enabled run applies the event and then
            // dispatches it as well.
            if (EventJson.enabledFlag == 0) {
                return;
            }
        }
        // Reached when settings are disabled, or after the apply step when the enabled flag is not
        // zero.
        eventQueue.dispatcher.methodBinding.dispatch(storeMethod, eventQueue.dispatcher.getTimestamp(), entryToAddBuilder, priority);
    }

    private static final String storeMethod = "".intern();

}
