package com.apptimize;

import android.view.ViewTreeObserver;

/**
 * Schedules an update of the tracked views after a scroll in the window.
 */
class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {
    final ScreenTracker tracker;

    ScrollChangeListener(final ScreenTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onScrollChanged() {
        tracker.scheduleUpdate();
    }
}
