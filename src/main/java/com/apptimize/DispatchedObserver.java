/*
 * Wraps another observer and passes each of the three app-state calls on only if the guard is null
 * or not paused at that moment. A call made while paused is dropped, not held for later.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Forwards the app's foreground and background changes to an observer only while the ConfigManager is not paused.
 */
class DispatchedObserver implements AppStateObserver {
    private final ConfigManager guard;
    private final AppStateObserver delegate;

    DispatchedObserver(final ConfigManager guard, final AppStateObserver delegate) {
        this.guard = guard;
        this.delegate = delegate;
    }

    @Override
    public void onStarted(final Activity activity) {
        // A null guard means there is no pausing, so every call goes through.
        if (guard == null || !guard.isPaused()) {
            delegate.onStarted(activity);
        }
    }

    @Override
    public void onPaused() {
        if (guard == null || !guard.isPaused()) {
            delegate.onPaused();
        }
    }

    @Override
    public void onResumed(final Activity activity) {
        if (guard == null || !guard.isPaused()) {
            delegate.onResumed(activity);
        }
    }
}
