package com.apptimize;

/**
 * Run by the {@link SessionSink}'s retry timer when a frame could not be captured: once an activity is current,
 * its hierarchy and screenshot are sent again.
 */
class SessionObserver extends SdkTask {
    final SessionSink sink;

    SessionObserver(final SessionSink sink) {
        this.sink = sink;
    }

    @Override
    public void run() {
        // Nothing is captured here; the callback scheduled on the hub does the resend.
        sink.hub.schedule(new ActivityResumeCallback(this));
    }
}
