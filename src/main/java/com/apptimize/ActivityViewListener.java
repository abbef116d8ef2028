/*
 * Relays callbacks about an object's binding state to the shared ScreenTracker: binding an
 * activity records visibility, binding a view schedules it with the object's stored bindings,
 * release removes bindings, destruction adds them, and idle does nothing.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

// Forwards object lifecycle callbacks to the screen tracker.
class ActivityViewListener implements ConfigEvent {

    @Override
    public void onActivityBound(Object instance, Activity activity) {
        tracker.recordVisibility(instance, activity);
    }

    @Override
    public void onViewBound(Object instance, View view) {
        // A null view is ignored, so the binding store is not consulted.
        if (view != null) {
            tracker.scheduleObjectView(instance, view, tracker.runtime.getBindingStore().getBindings(instance));
        }
    }

    @Override
    public void onReleased(Object instance) {
        tracker.removeObjectBindings(instance);
    }

    @Override
    public void onIdle(Object instance) {

    }

    @Override
    public void onDestroyed(Object instance) {
        tracker.addObjectBindings(instance);
    }

    ActivityViewListener(ScreenTracker tracker) {
        this.tracker = tracker;
    }

    final ScreenTracker tracker;


}
