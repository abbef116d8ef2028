package com.apptimize;

import android.view.View;

/**
 * Tells the {@link ScreenTracker} of the views that the hooks see attached and detached.
 */
class RuntimeListener implements HookedViewListener {
    final ScreenTracker tracker;

    RuntimeListener(final ScreenTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onViewAttached(final ValueWrapper anchor, final View view) {
        tracker.onViewAttached(anchor, view);
    }

    @Override
    public void onViewDetached(final ValueWrapper anchor) {
        tracker.onViewRemoved(anchor);
    }
}
