/*
 * A library-thread task that puts the core's customer user id into a shared AtomicReference, which
 * the caller then reads.
 */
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
        // The task returns early if the core is not built yet or the kill switch's log call
        // returns true. The reference then keeps whatever it already held.
        if (Apptimize.core == null || Apptimize.killSwitch != null && Apptimize.killSwitch.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, TAG)) {
            return;
        }
        result.set(Apptimize.core.getCustomerUserId());
    }
}
