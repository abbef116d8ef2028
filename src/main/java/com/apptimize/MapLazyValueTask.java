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
        if (Apptimize.g == null || Apptimize.z != null && Apptimize.z.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.u, TAG)) {
            return;
        }
        result.set(Apptimize.g.getTestInfos());
    }
}
