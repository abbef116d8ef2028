package com.apptimize;

/**
 * Stops tracking a hooked view that was detached.
 */
class ViewRemoveTask extends SdkTask {
    final ScreenTracker tracker;
    final ValueWrapper value;

    ViewRemoveTask(final ScreenTracker tracker, final ValueWrapper value) {
        this.tracker = tracker;
        this.value = value;
    }

    @Override
    public void run() {
        // Only the cache entry goes; the view's listeners are not touched here.
        tracker.viewCache.remove(value);
    }
}
