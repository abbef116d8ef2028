package com.apptimize;

import android.view.ViewTreeObserver;

/**
 * Schedules an update of the tracked views after each layout of the window.
 */
class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ScreenTracker tracker;

    GlobalLayoutListener(final ScreenTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onGlobalLayout() {
        tracker.scheduleUpdate();
    }
}
