/*
 * Calls enterBackground on the activity tracker, which moves it into its background state when the
 * task runs.
 */
package com.apptimize;

class ForegroundTask extends SdkTask {

    final ActivityTracker activityTracker;

    ForegroundTask(ActivityTracker activityTracker) {
        this.activityTracker = activityTracker;
    }

    @Override
    public void run() {
        activityTracker.enterBackground();
    }

}
