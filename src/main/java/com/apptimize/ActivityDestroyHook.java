package com.apptimize;

import android.app.Activity;

/**
 * Told by the native hook on the fourth Activity method hooked at the start (see {@link ActivityLifecycleManager});
 * passes the activity on as destroyed.
 */
class ActivityDestroyHook implements HookListener {
    final ActivityLifecycleManager manager;

    ActivityDestroyHook(final ActivityLifecycleManager manager) {
        this.manager = manager;
    }

    /**
     * The receiver is cast to Activity, and anything else throws ClassCastException. Only the
     * receiver is passed on.
     */
    @Override
    public void onHooked(final Object receiver, final Object[] args) {
        manager.dispatchDestroyed((Activity) receiver);
    }
}
