/*
 * Sets the result to the core's anonymous user id. It leaves the result untouched when setup has
 * built no core, or when the kill switch's log call returns true.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the anonymous user id on the library's thread.
 */
class AltStringLazyValueTask extends SdkTask {
    private static final String TAG = AltStringLazyValueTask.class.getSimpleName();
    final AltStringLazyValue value;
    final AtomicReference<String> result;

    AltStringLazyValueTask(final AltStringLazyValue value, final AtomicReference<String> result) {
        this.value = value;
        this.result = result;
    }

    @Override
    public void run() {
        if (Apptimize.core == null || Apptimize.killSwitch != null && Apptimize.killSwitch.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, TAG)) {
            return;
        }
        result.set(Apptimize.core.getAnonymousUserId());
    }
}
