package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the customer user id on the library's thread.
 */
class StringLazyValueTask extends SdkTask {
    private static final String TAG = StringLazyValueTask.class.getSimpleName();
    final StringLazyValue value;
    final AtomicReference<String> result;

    StringLazyValueTask(final StringLazyValue value, final AtomicReference<String> result) {
        this.value = value;
        this.result = result;
    }

    @Override
    public void run() {
        if (Apptimize.g == null || Apptimize.z != null && Apptimize.z.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.u, TAG)) {
            return;
        }
        result.set(Apptimize.g.getDeviceToken());
    }
}
