/*
 * Captures a sink and an activity at construction, so a later run calls startActivityCapture on
 * that sink with that activity.
 */
package com.apptimize;

import android.app.Activity;

class ActivityStartTask extends SdkTask {
    final Activity activity;

    final SessionSink sink;

    ActivityStartTask(SessionSink sink, Activity activity) {
        this.sink = sink;
        this.activity = activity;
    }

    @Override
    public void run() {
        this.sink.startActivityCapture(this.activity);
    }
}
