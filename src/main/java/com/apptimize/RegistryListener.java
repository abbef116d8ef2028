package com.apptimize;

import android.app.Activity;

/**
 * Opens the dashboard connection while the app is in the foreground and closes it when the app goes to the
 * background.
 */
class RegistryListener implements AppStateObserver {
    final SyncManager syncManager;

    RegistryListener(final SyncManager syncManager) {
        this.syncManager = syncManager;
    }

    @Override
    public void onStarted(final Activity activity) {
        // Started and resumed both pass false; only pausing passes true.
        syncManager.setEnabled(false);
    }

    @Override
    public void onPaused() {
        syncManager.setEnabled(true);
    }

    @Override
    public void onResumed(final Activity activity) {
        syncManager.setEnabled(false);
    }
}
