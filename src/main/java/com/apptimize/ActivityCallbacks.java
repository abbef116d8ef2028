package com.apptimize;

import android.app.Activity;

/**
 * The source of the activity lifecycle events of the app, as the SDK sees them.
 */
public interface ActivityCallbacks {
    void addListener(ActivityLifecycleListener listener);

    void handleEvent(ConfigEvent event);

    void hookActivity(Activity activity);
}
