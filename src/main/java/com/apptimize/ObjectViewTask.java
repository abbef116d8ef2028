package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * Tracks the view of a hooked object once its activity is the current one.
 */
class ObjectViewTask extends PendingTask {
    final ScreenTracker tracker;
    final Object instance;
    final View view;
    final Integer index;

    ObjectViewTask(final ScreenTracker tracker, final Object instance, final View view, final Integer index) {
        this.tracker = tracker;
        this.instance = instance;
        this.view = view;
        this.index = index;
    }

    @Override
    public void run(final Activity activity) {
        // The node is refreshed with the tracker's current view rules before its bindings are
        // looked up for the same instance and index.
        tracker.getObjectNode(instance, view, index).refresh(tracker.viewRules);
        tracker.getObjectBindings(instance, index);
    }
}
