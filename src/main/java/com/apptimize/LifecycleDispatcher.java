/*
 * Forwards every Android activity lifecycle callback to each ActivityLifecycleListener in
 * tracker.listeners, in list order, passing only the activity. The Bundle arguments of the create
 * and save-state callbacks are dropped. The list is read again on every callback, so listeners
 * added later get the next event.
 */
package com.apptimize;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

/**
 * ActivityLifecycleCallbacks exists from API 14, and this annotation tells lint the class is meant
 * for that level.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class LifecycleDispatcher implements Application.ActivityLifecycleCallbacks {
    final LifecycleTracker tracker;

    LifecycleDispatcher(final LifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (ActivityLifecycleListener l : tracker.listeners) {
            l.onActivityCreated(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (ActivityLifecycleListener l : tracker.listeners) {
            l.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (ActivityLifecycleListener l : tracker.listeners) {
            l.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityLifecycleListener l : tracker.listeners) {
            l.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (ActivityLifecycleListener l : tracker.listeners) {
            l.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // The outState bundle is not passed on, so listeners cannot write saved state here.
        for (ActivityLifecycleListener l : tracker.listeners) {
            l.onActivitySaveInstanceState(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (ActivityLifecycleListener l : tracker.listeners) {
            l.onActivityDestroyed(activity);
        }
    }
}
