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
        if (Apptimize.g == null || Apptimize.z != null && Apptimize.z.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.u, TAG)) {
            return;
        }
        Boolean on = Apptimize.g.getDataManager().getFeatureFlags().get(value.name);
        result.set(on != null && on);
    }
}
