package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * Told when a hooked object (such as a fragment) is bound to an activity or a view, released, idle or destroyed.
 */
public interface ConfigEvent {
    void onActivityBound(Object instance, Activity activity);

    void onViewBound(Object instance, View view);

    void onReleased(Object instance);

    void onIdle(Object instance);

    void onDestroyed(Object instance);
}
