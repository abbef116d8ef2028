/*
 * Declares one callback for each Android activity lifecycle stage, each receiving the affected
 * activity, so one listener can follow every activity's transitions.
 */
package com.apptimize;

import android.app.Activity;

public interface ActivityLifecycleListener {
    void onActivityCreated(Activity activity);
    void onActivityStarted(Activity activity);
    void onActivityResumed(Activity activity);
    void onActivityPaused(Activity activity);
    void onActivityStopped(Activity activity);
    void onActivitySaveInstanceState(Activity activity);
    void onActivityDestroyed(Activity activity);

}
