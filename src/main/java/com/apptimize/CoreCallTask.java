package com.apptimize;

/**
 * Runs a public call on the library's core; skipped while the library is paused.
 */
final class CoreCallTask extends SdkTask {
    final CoreCall call;

    CoreCallTask(final CoreCall call) {
        this.call = call;
    }

    @Override
    public void run() {
        // While the kill switch answers true the call is dropped for good, not deferred.
        if (Apptimize.killSwitch != null && Apptimize.killSwitch.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, this.call.callName)) {
            return;
        }
        if (Apptimize.core == null) {
            AppLogger.logWarningTagged(Apptimize.TAG, this.call.callName + " called before setup");
        } else {
            this.call.call(Apptimize.core);
        }
    }
}
