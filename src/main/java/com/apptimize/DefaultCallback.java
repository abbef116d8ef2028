package com.apptimize;

/**
 * The callback that does nothing when invoked.
 */
class DefaultCallback implements Callback {

    /**
     * Empty body: invoking it has no effect, so it can stand wherever a callback is required.
     */
    @Override
    public void invoke() {
    }
}
