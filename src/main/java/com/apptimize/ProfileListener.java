package com.apptimize;

/**
 * Applies the experiments again to the tracked views when the experiment manager's state changed.
 */
class ProfileListener implements ShutdownListener {
    final ScreenTracker tracker;

    ProfileListener(final ScreenTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onStateProcessed() {
        // Every processed state refreshes all tracked views through the tracker.
        tracker.refresh();
    }
}
