package com.apptimize;

/**
 * Runs a public call on the library's core; skipped while the library is paused.
 */
final class CoreCallTask extends SdkTask {
    final CoreCall this$0;

    CoreCallTask(final CoreCall call) {
        this.this$0 = call;
    }

    @Override
    public void run() {
        if (Apptimize.z != null && Apptimize.z.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.u, this.this$0.callName)) {
            return;
        }
        if (Apptimize.g == null) {
            AppLogger.logWarningTagged(Apptimize.u, this.this$0.callName + " called before setup");
        } else {
            this.this$0.call(Apptimize.g);
        }
    }
}
