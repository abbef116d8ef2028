package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads a value from the library's core on the library's thread; its default stays before setup, while the library
 * is paused, and when the core has no value.
 */
class CoreLazyValueTask<T> extends SdkTask {
    final CoreLazyValue<T> value;
    final AtomicReference<T> result;

    CoreLazyValueTask(final CoreLazyValue<T> value, final AtomicReference<T> result) {
        this.value = value;
        this.result = result;
    }

    @Override
    public void run() {
        if (Apptimize.g == null || Apptimize.z != null && Apptimize.z.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.u, value.callName)) {
            return;
        }
        final T read = value.read(Apptimize.g);
        if (read != null) {
            result.set(read);
        }
    }
}
