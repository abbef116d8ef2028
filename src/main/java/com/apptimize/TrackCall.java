package com.apptimize;

final class TrackCall extends SdkTask {
    final String val$eventName;
    final Double val$value;

    TrackCall(String eventName, Double value) {
        this.val$eventName = eventName;
        this.val$value = value;
    }

    @Override
    public void run() {
        TaskDispatcher.post2(new TrackTask(this));
    }
}
