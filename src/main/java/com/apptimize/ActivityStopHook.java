package com.apptimize;

import android.app.Activity;

/**
 * Told by the native hook on the third Activity method hooked at the start (see {@link ActivityLifecycleManager});
 * passes the activity on as stopped.
 */
class ActivityStopHook implements HookListener {
    final ActivityLifecycleManager manager;

    ActivityStopHook(final ActivityLifecycleManager manager) {
        this.manager = manager;
    }

    /**
     * The receiver is cast to Activity, and anything else throws ClassCastException. Only the
     * receiver is passed on.
     */
    @Override
    public void onHooked(final Object receiver, final Object[] args) {
        manager.dispatchStopped((Activity) receiver);
    }
}
