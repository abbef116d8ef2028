/*
 * Replays an activity's start on the lifecycle dispatcher, first as created and then as resumed.
 */
package com.apptimize;

import android.app.Activity;

class ActivityResumeTask extends SdkTask {

    final LifecycleTracker lifecycleTracker;
    final LifecycleDispatcher wrapper;
    final Activity activity;

    ActivityResumeTask(LifecycleTracker lifecycleTracker, LifecycleDispatcher wrapper, Activity activity) {
        this.lifecycleTracker = lifecycleTracker;
        this.wrapper = wrapper;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Created is reported before resumed, so listeners see that order; the null bundle means
        // there is no saved instance state.
        wrapper.onActivityCreated(activity, null);
        wrapper.onActivityResumed(activity);
    }

}
