/*
 * Clears the holder's atomic value by setting it to null.
 */
package com.apptimize;

class ResetValueTask extends SdkTask {
    final ValueHolder valueHolder;

    ResetValueTask(ValueHolder valueHolder) {
        this.valueHolder = valueHolder;
    }

    @Override
    public void run() {
        this.valueHolder.value.set(null);
    }
}
