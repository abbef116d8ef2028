package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads whether a feature flag is on, on the library's thread; off when the library does not know it.
 */
class BooleanLazyValueTask extends SdkTask {
    private static final String TAG = BooleanLazyValueTask.class.getSimpleName();
    final BooleanLazyValue value;
    final AtomicBoolean result;

    BooleanLazyValueTask(final BooleanLazyValue value, final AtomicBoolean result) {
        this.value = value;
        this.result = result;
    }

    @Override
    public void run() {
        // && binds before ||. On return the result is left untouched, so the caller's
        // AtomicBoolean keeps its initial value.
        if (Apptimize.core == null || Apptimize.killSwitch != null && Apptimize.killSwitch.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, TAG)) {
            return;
        }
        Boolean on = Apptimize.core.getDataManager().getFeatureFlags().get(value.name);
        // A flag missing from the map or mapped to null counts as off.
        result.set(on != null && on);
    }
}
