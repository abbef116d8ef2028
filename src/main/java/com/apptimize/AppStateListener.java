/*
 * Drives the shared ExperimentManager from app-level background and foreground transitions, and
 * does nothing once the manager is shut down. Pausing tells the event queue and the tracker the
 * app went to background and passes -1 to onVersionChanged. Starting and resuming report
 * foreground and pass 1.
 */
package com.apptimize;

import android.app.Activity;

import java.util.Collections;

class AppStateListener implements AppStateObserver {
    final ExperimentManager experimentManager;

    AppStateListener(ExperimentManager manager) {
        experimentManager = manager;
    }

    @Override
    public void onPaused() {
        if (experimentManager.shutdown) {
            return;
        }

        experimentManager.eventQueue.onBackground();
        experimentManager.tracker.pause();
        experimentManager.onVersionChanged(-1);
    }

    @Override
    public void onStarted(Activity activity) {
        if (experimentManager.shutdown) {
            return;
        }

        experimentManager.eventQueue.onForeground();
        boolean shouldRefresh = true;
        // The refresh with empty maps is skipped only when debug mode is on and UserStore does not
        // report the activity as explicitly enabled. The version change below runs either way.
        if (experimentManager.debugMode && !UserStore.isExplicitlyEnabled(activity)) {
            shouldRefresh = false;
        }
        if (shouldRefresh) {
            experimentManager.refreshExperiments(Collections.EMPTY_MAP, Collections.EMPTY_MAP);
        }

        experimentManager.onVersionChanged(1);
    }

    @Override
    public void onResumed(Activity activity) {
        if (experimentManager.shutdown) {
            return;
        }

        experimentManager.eventQueue.onForeground();
        experimentManager.onVersionChanged(1);
    }
}
