/*
 * Turns activity lifecycle callbacks into calls on a shared ActivityTracker. Creation and
 * save-state unmark the activity and track it as started, start marks it, and resume tracks it
 * again. Destruction removes the activity from the tracker's activities collection and schedules a
 * stop once that collection is empty.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Routes activity lifecycle callbacks to the {@link ActivityTracker}.
 */
class ActivityLifecycleRouter implements ActivityLifecycleListener {
    final ActivityTracker tracker;

    ActivityLifecycleRouter(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityCreated(Activity activity) {
        tracker.unmarkActivity(activity);
        tracker.trackStarted(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        tracker.markActivity(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        tracker.trackStarted(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
        // Saving instance state reuses the creation path, so the activity is unmarked and tracked
        // again.
        onActivityCreated(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        boolean empty;
        // The contains check, the removal and the emptiness test run under the tracker's lock, so
        // the test sees this removal with no other change in between; scheduleStop then runs
        // outside the lock.
        synchronized (tracker) {
            if (!tracker.activities.contains(activity)) {
                return;
            }

            tracker.activities.remove(activity);
            empty = tracker.activities.isEmpty();
        }

        if (empty) {
            tracker.scheduleStop(!tracker.wasCalledFromMethod());
        }

    }

}
