package com.apptimize;

/**
 * What the app's observers were last told.
 */
enum AppVisibility {
    /**
     * NONE means the observers have not been told anything yet.
     */
    NONE,
    STARTED,
    PAUSED,
    RESUMED
}
