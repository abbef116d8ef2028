package com.apptimize;

import android.view.View;

/**
 * Puts the tracked value of an attribute back on the view after the app changed it.
 */
class AttributeChangeTask extends SdkTask {
    final ViewTracker viewTracker;
    final Attribute<?, ?, ?> attribute;
    final View view;

    AttributeChangeTask(final ViewTracker viewTracker, final Attribute<?, ?, ?> attribute, final View view) {
        this.viewTracker = viewTracker;
        this.attribute = attribute;
        this.view = view;
    }

    @Override
    public void run() {
        // Saves and restores the earlier flag rather than writing false afterwards, so a run
        // nested inside an update leaves the outer true value in place, even when setValue throws.
        final boolean updating = viewTracker.updating;
        viewTracker.updating = true;
        try {
            attribute.setValue(view, viewTracker.attributeValues.get(attribute));
        } finally {
            viewTracker.updating = updating;
        }
    }
}
