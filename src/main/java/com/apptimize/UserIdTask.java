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
        boolean conditionTrue = eventQueue.experimentManager.sdkState.getConnectivity().isConnected();
        if (conditionTrue) {
            eventQueue.assertOffMu();
            eventQueue.updateUserId(userId);
            if (EventJson.enabledFlag == 0) {
                return;
            }
        }
        eventQueue.experimentManager.testRunListener.notifyEvent(eventName, userId);
    }

    private static final String eventName = "".intern();

}
