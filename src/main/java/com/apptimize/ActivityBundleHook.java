package com.apptimize;

import android.app.Activity;

/**
 * Told by the native hook on the activity method that takes a Bundle (see {@link ActivityLifecycleManager});
 * passes the activity on as created.
 */
class ActivityBundleHook implements HookListener {
    final ActivityLifecycleManager manager;

    ActivityBundleHook(final ActivityLifecycleManager manager) {
        this.manager = manager;
    }

    /**
     * The receiver is cast to Activity, so the hook must sit on an Activity method. Only the
     * receiver is passed on.
     */
    @Override
    public void onHooked(final Object receiver, final Object[] args) {
        manager.dispatchCreated((Activity) receiver);
    }
}
