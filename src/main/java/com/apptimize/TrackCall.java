package com.apptimize;

final class TrackCall extends SdkTask {
    final String val$eventName;

    TrackCall(String eventName) {
        this.val$eventName = eventName;
    }

    @Override
    public void run() {
        TaskDispatcher.post2(new e5(this));
    }
}
