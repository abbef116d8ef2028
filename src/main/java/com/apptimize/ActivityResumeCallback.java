/*
 * When run with an activity, forwards it to handleActivity on the owning SessionObserver's sink,
 * which is read at run time rather than at construction.
 */
package com.apptimize;

import android.app.Activity;

class ActivityResumeCallback extends PendingTask {

    final SessionObserver owner;

    ActivityResumeCallback(SessionObserver owner) {
        this.owner = owner;
    }

    @Override
    public void run(Activity activity) {
        this.owner.sink.handleActivity(activity);
    }
}
