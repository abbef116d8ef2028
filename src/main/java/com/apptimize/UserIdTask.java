/*
 * When settings are enabled, applies a user id as the event queue's session; otherwise passes the
 * id with a timestamp to the method binding's dispatch.
 */
package com.apptimize;

class UserIdTask extends SdkTask {

    final EventQueue eventQueue;
    final String userId;

    UserIdTask(EventQueue eventQueue, String userId) {
        this.eventQueue = eventQueue;
        this.userId = userId;
    }

    @Override
    public void run() {
        boolean conditionTrue = eventQueue.dispatcher.configProvider.getSettings().isEnabled();
        if (conditionTrue) {
            eventQueue.ensureHandler();
            eventQueue.applySession(userId);
            // When the enabled flag is not zero, an enabled run goes on to the dispatch below, so
            // both paths run.
            if (EventJson.enabledFlag == 0) {
                return;
            }
        }
        eventQueue.dispatcher.methodBinding.dispatch(eventName, eventQueue.dispatcher.getTimestamp(), userId);
    }

    private static final String eventName = "".intern();

}
