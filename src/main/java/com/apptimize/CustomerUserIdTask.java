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
        if (Apptimize.z != null && Apptimize.z.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.u, "setCustomerUserId")) {
            return;
        }
        if (Apptimize.g == null) {
            AppLogger.logWarningTagged(Apptimize.u, "setCustomerUserId called before setup");
        } else {
            Apptimize.g.setUserId(this.call.id);
        }
    }
}
