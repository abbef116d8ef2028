package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads a Double variable on the library's thread; its default stays when the library has no value.
 */
class DoubleLazyValueTask extends SdkTask {
    private static final String TAG = DoubleLazyValueTask.class.getSimpleName();
    final DoubleLazyValue value;
    final AtomicReference<Double> result;

    DoubleLazyValueTask(final DoubleLazyValue value, final AtomicReference<Double> result) {
        this.value = value;
        this.result = result;
    }

    @Override
    public void run() {
        // A set kill switch that takes the log call ends the task with result left as it was.
        if (Apptimize.killSwitch != null && Apptimize.killSwitch.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, TAG)) {
            return;
        }
        Double num = Apptimize.getVariable(ApptimizeVar.createDouble(value.varName, value.defaultValue), value.options);
        // A null value leaves result as the caller set it, which keeps the default.
        if (num != null) {
            result.set(num);
        }
    }
}
