package com.apptimize;

import android.app.Activity;

/**
 * Told by the native hook on a method of the activity's own class (see {@link ActivityLifecycleManager});
 * passes the activity on as saving its state.
 */
class ActivityClassHook implements HookListener {
    final ActivityLifecycleManager manager;

    ActivityClassHook(final ActivityLifecycleManager manager) {
        this.manager = manager;
    }

    /**
     * The receiver is cast to Activity, so the hook must sit on an activity class. Only the
     * receiver is passed on.
     */
    @Override
    public void onHooked(final Object receiver, final Object[] args) {
        manager.dispatchSaveState((Activity) receiver);
    }
}
