/*
 * Posts a TrackTask made from this call's event name and optional value to the SDK thread when
 * run.
 */
package com.apptimize;

final class TrackCall extends SdkTask {
    final String eventName;
    final Double value;

    TrackCall(String eventName, Double value) {
        this.eventName = eventName;
        this.value = value;
    }

    @Override
    public void run() {
        TaskDispatcher.postToSdkThread(new TrackTask(this));
    }
}
