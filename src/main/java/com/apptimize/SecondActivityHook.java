package com.apptimize;

import android.app.Activity;

/**
 * Told by the native hook on the second Activity method hooked at the start (see {@link ActivityLifecycleManager});
 * passes the activity on as paused.
 */
class SecondActivityHook implements HookListener {
    final ActivityLifecycleManager manager;

    SecondActivityHook(final ActivityLifecycleManager manager) {
        this.manager = manager;
    }

    @Override
    public void onHooked(final Object receiver, final Object[] args) {
        manager.dispatchPaused((Activity) receiver);
    }
}
