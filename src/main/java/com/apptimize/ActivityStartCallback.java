/*
 * Pending activity task that forwards the activity it is run with to handleActivity on the
 * SessionSink fixed at construction.
 */
package com.apptimize;

import android.app.Activity;

class ActivityStartCallback extends PendingTask {

    final SessionSink sink;

    ActivityStartCallback(SessionSink sink) {
        this.sink = sink;
    }

    @Override
    public void run(Activity activity) {
        this.sink.handleActivity(activity);
    }
}
