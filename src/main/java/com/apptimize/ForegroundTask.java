package com.apptimize;

class ForegroundTask extends Counter {

    final ActivityTracker activityTracker;

    ForegroundTask(ActivityTracker activityTracker) {
        this.activityTracker = activityTracker;
    }

    @Override
    public void run() {
        activityTracker.onForeground();
    }

}
