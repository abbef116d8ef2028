package com.apptimize;

/**
 * Where the app is between its first activity and the background.
 */
enum AppState {
    INITIAL,
    RESUMED,
    /**
     * PAUSING lies between RESUMED and PAUSED.
     */
    PAUSING,
    PAUSED
}
