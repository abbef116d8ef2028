/*
 * Forwards hooked-view attach and detach events to a ScreenTracker. A detach is passed on as
 * onViewRemoved with only the anchor, because no view is supplied.
 */
package com.apptimize;

import android.view.View;

class ViewEventForwarder implements HookedViewListener {
    final ScreenTracker screenTracker;

    @Override
    public void onViewAttached(ValueWrapper anchor, View view) {
        screenTracker.onViewAttached(anchor, view);
    }

    @Override
    public void onViewDetached(ValueWrapper anchor) {
        screenTracker.onViewRemoved(anchor);
    }

    ViewEventForwarder(ScreenTracker tracker) {
        screenTracker = tracker;
    }

}
