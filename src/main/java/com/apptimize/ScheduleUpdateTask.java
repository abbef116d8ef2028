package com.apptimize;

import android.app.Activity;

import java.util.HashSet;

/**
 * Puts the rules' values back on the current activity's views, which a layout may have changed, and flushes the
 * editor session.
 */
class ScheduleUpdateTask extends PendingTask {
    final ScreenTracker tracker;

    ScheduleUpdateTask(final ScreenTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run(final Activity activity) {
        if (tracker.isTrackingAllowed(activity)) {
            tracker.getActivityNode(activity).update(false, new HashSet<Report>());
        }
        tracker.flushSession();
    }
}
