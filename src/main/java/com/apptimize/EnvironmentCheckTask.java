package com.apptimize;

class EnvironmentCheckTask extends SdkTask {

    final ConfigLoader2 configLoader;
    final SdkContext env;

    EnvironmentCheckTask(ConfigLoader2 configLoader, SdkContext env) {
        this.configLoader = configLoader;
        this.env = env;
    }

    @Override
    public void run() {
        int debug = BuildFlags.debugFlag;

        // the kill switch: while it is paused, the poll asks nothing
        if (Apptimize.killSwitch != null && Apptimize.killSwitch.log(ApptimizeOptions.LogLevel.VERBOSE, ConfigLoader2.TAG, "metadata poll")) {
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
            if (debug != 0) {
                break;
            }
        }

        if (!environmentFound) {
            AppLogger.logWarning(ConfigLoader2.TAG, logMessage);
            configLoader.resetIfStale();
        }

        configLoader.finishLoad();
    }

    private static final String logMessage = "".intern();
}
