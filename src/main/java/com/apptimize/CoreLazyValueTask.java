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
        // && binds tighter than ||, so the kill switch is asked only once the core exists.
        if (Apptimize.core == null || Apptimize.killSwitch != null && Apptimize.killSwitch.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, value.callName)) {
            return;
        }
        final T read = value.read(Apptimize.core);
        // A null read keeps the default instead of returning null.
        if (read != null) {
            result.set(read);
        }
    }
}
