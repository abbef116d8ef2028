package com.apptimize;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * The node of an {@link AdapterView}: its children come and go with its adapter's data, so it watches the adapter
 * and tracks them again when the data changed.
 */
class AdapterViewNode extends ViewTracker {

    AdapterViewNode(final View view, final Report parentState, final Integer index, final RuntimeTracker runtime) {
        super(view, parentState, index, runtime);
    }

    @Override
    public void start() {
        super.start();
        // The view must be an AdapterView, or the cast throws. A view with no adapter yet gets no
        // watcher here.
        final Adapter adapter = ((AdapterView<?>) getViewRef().get()).getAdapter();
        if (adapter != null) {
            platform.watch(adapter, new AdapterViewWatcher(this));
        }
    }

    /**
     * Tracks the children again, after the adapter's data changed.
     */
    void update() {
        // reset() is the step that makes the children be tracked again.
        reset();
    }
}
