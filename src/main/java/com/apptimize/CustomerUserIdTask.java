/*
 * Applies the call's customer user id to the core. Before setup it only logs a warning, and it
 * does nothing when the kill switch stops it.
 */
package com.apptimize;

/**
 * Sets the app's own id for this user.
 */
final class CustomerUserIdTask extends SdkTask {
    final CustomerUserIdCall call;

    CustomerUserIdTask(CustomerUserIdCall call) {
        this.call = call;
    }

    @Override
    public void run() {
        // A true result from the kill switch ends the task without touching the core.
        if (Apptimize.killSwitch != null && Apptimize.killSwitch.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, "setCustomerUserId")) {
            return;
        }
        if (Apptimize.core == null) {
            AppLogger.logWarningTagged(Apptimize.TAG, "setCustomerUserId called before setup");
        } else {
            Apptimize.core.setUserId(this.call.id);
        }
    }
}
