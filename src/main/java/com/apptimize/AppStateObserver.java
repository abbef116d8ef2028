package com.apptimize;

import android.app.Activity;

/**
 * Told when the app comes to the foreground (an activity starts or resumes) and when it goes to the background.
 */
public interface AppStateObserver {

    void onStarted(Activity activity);

    /**
     * onPaused takes no activity, unlike the other two callbacks.
     */
    void onPaused();

    void onResumed(Activity activity);
}
