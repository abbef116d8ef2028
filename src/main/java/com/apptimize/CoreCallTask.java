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
        if (Apptimize.z != null && Apptimize.z.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.u, this.call.callName)) {
            return;
        }
        if (Apptimize.g == null) {
            AppLogger.logWarningTagged(Apptimize.u, this.call.callName + " called before setup");
        } else {
            this.call.call(Apptimize.g);
        }
    }
}
