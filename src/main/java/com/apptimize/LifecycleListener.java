package com.apptimize;

import android.app.Activity;

/**
 * Told when the app comes to the foreground, and when an activity of it does.
 */
interface LifecycleListener {

    void refresh();

    /**
     * Receives the activity that came to the foreground.
     */
    void refreshOnActivity(Activity activity);
}
