/*
 * Runs a pending task against the activity fixed at construction. When CallTracer.current is set,
 * the call is bracketed with begin and end.
 */
package com.apptimize;

import android.app.Activity;

class ExpectedActivityTask extends SdkTask {
    final Activity expectedActivity;

    final ActivityHub activityHub;
    final PendingTask taskToRun;

    ExpectedActivityTask(ActivityHub activityHub, PendingTask taskToRun, Activity expectedActivity) {
        this.activityHub = activityHub;
        this.taskToRun = taskToRun;
        this.expectedActivity = expectedActivity;
    }

    @Override
    public void run() {
        // end sits in finally so it also runs if the task throws. CallTracer.current is read again
        // there, so if it changed during the run, end goes to the new tracer or is skipped.
        try {
            if (CallTracer.current != null) {
                CallTracer.current.begin(this.taskToRun);
            }
            this.taskToRun.run(this.expectedActivity);
        } finally {
            if (CallTracer.current != null) {
                CallTracer.current.end();
            }
        }
    }
}
