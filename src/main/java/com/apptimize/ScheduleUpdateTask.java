package com.apptimize;

import android.app.Activity;

/**
 * Tracks the current activity's views again after a layout, which may have brought new views, puts the rules'
 * values on them, and flushes the editor session.
 */
class ScheduleUpdateTask extends PendingTask {
    final ScreenTracker tracker;

    ScheduleUpdateTask(final ScreenTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run(final Activity activity) {
        if (tracker.isTrackingAllowed(activity)) {
            tracker.getActivityNode(activity).refresh(tracker.viewRules);
        }
        tracker.flushSession();
    }
}
