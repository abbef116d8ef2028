package com.apptimize;

/**
 * The source of the activity lifecycle events of the app, as the SDK sees them.
 */
public interface ActivityCallbacks extends ActivityListener {
    void addListener(ActivityLifecycleListener listener);

    /**
     * Unlike addListener, this takes a ConfigEvent.
     */
    void addObjectListener(ConfigEvent event);
}
