/*
 * When run with an activity, passes it to attachActivity on the sink of the SchedulerTask that
 * scheduled this callback.
 */
package com.apptimize;

import android.app.Activity;

class ActivityCreateCallback extends PendingTask {

    final SchedulerTask schedulerTask;

    ActivityCreateCallback(SchedulerTask schedulerTask) {
        this.schedulerTask = schedulerTask;
    }

    @Override
    public void run(Activity activity) {
        this.schedulerTask.sink.attachActivity(activity);
    }
}
