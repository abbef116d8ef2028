package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the test infos of the experiments that this user is in, on the library's thread.
 */
class MapLazyValueTask extends SdkTask {
    private static final String TAG = MapLazyValueTask.class.getSimpleName();
    final MapLazyValue value;
    final AtomicReference<Map<String, ApptimizeTestInfo>> result;

    MapLazyValueTask(final MapLazyValue value, final AtomicReference<Map<String, ApptimizeTestInfo>> result) {
        this.value = value;
        this.result = result;
    }

    @Override
    public void run() {
        // Returns without setting result when there is no core or the kill switch stops the call,
        // so result keeps its earlier value.
        if (Apptimize.core == null || Apptimize.killSwitch != null && Apptimize.killSwitch.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, TAG)) {
            return;
        }
        result.set(Apptimize.core.getTestInfos());
    }
}
