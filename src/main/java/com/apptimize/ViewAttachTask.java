/*
 * Runs on the SDK thread and hands the work to the tracker's dispatcher as a pending task. The
 * dispatcher calls that task with an activity.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * Tracks a hooked view once the current activity is known.
 */
class ViewAttachTask extends SdkTask {
    final ScreenTracker tracker;
    final ValueWrapper value;
    final View view;

    ViewAttachTask(final ScreenTracker tracker, final ValueWrapper value, final View view) {
        this.tracker = tracker;
        this.value = value;
        this.view = view;
    }

    @Override
    public void run() {
        tracker.dispatcher.schedule(new PendingTask() {
            @Override
            public void run(final Activity activity) {
                // The node is rebuilt under the tracker's current rules, and only then are the
                // bindings fetched for the same activity and value.
                tracker.getViewNode(activity, value, view).refresh(tracker.viewRules);
                tracker.getViewBindings(activity, value);
            }
        });
    }
}
