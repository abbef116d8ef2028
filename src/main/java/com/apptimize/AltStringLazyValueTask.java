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
        if (Apptimize.g == null || Apptimize.z != null && Apptimize.z.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.u, TAG)) {
            return;
        }
        result.set(Apptimize.g.getSessionId());
    }
}
