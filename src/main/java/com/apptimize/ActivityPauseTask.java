package com.apptimize;

/**
 * Flushes the editor session when an activity pauses.
 */
class ActivityPauseTask extends SdkTask {
    final ScreenTracker tracker;

    ActivityPauseTask(final ScreenTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        // This flushes on every pause, whichever activity paused.
        tracker.flushSession();
    }
}
