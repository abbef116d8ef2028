/*
 * Polls for environment keys. The poll is skipped if the kill switch log call returns true or
 * there is no connection. Otherwise the keys are checked, and if none are found a warning is
 * logged and stale state is reset before the load finishes.
 */
package com.apptimize;

class EnvironmentCheckTask extends SdkTask {

    final MetadataLoader configLoader;
    final SdkContext env;

    EnvironmentCheckTask(MetadataLoader configLoader, SdkContext env) {
        this.configLoader = configLoader;
        this.env = env;
    }

    @Override
    public void run() {
        int debug = BuildFlags.debugFlag;

        // the kill switch: while it is paused, the poll asks nothing
        if (Apptimize.killSwitch != null && Apptimize.killSwitch.log(ApptimizeOptions.LogLevel.VERBOSE, MetadataLoader.TAG, "metadata poll")) {
            return;
        }
        if (!env.getConnectivity().isConnected()) {
            return;
        }

        // Up to two attempts at the key check
        boolean environmentFound = false;
        for (int i = 0; i < 2; i++) {
            environmentFound = configLoader.checkKeys();
            if (environmentFound) {
                break;
            }
            // With the debug flag at 0, a failed first check is tried once more; any non-zero
            // value allows a single attempt.
            if (debug != 0) {
                break;
            }
        }

        if (!environmentFound) {
            AppLogger.logWarning(MetadataLoader.TAG, logMessage);
            configLoader.resetIfStale();
        }

        // finishLoad runs on every path that gets past the connectivity check, whether keys were
        // found or not.
        configLoader.finishLoad();
    }

    private static final String logMessage = "".intern();
}
