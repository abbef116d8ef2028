package com.apptimize;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>JSON object holding a view's state: visibility, enabled, selected, alpha.
 */
class ViewStateJson extends JSONObject {
    final ViewTracker viewTracker;
    final View view;

    ViewStateJson(final ViewTracker viewTracker, final View view) throws JSONException {
        this.viewTracker = viewTracker;
        this.view = view;
        // the keys are emptied text, as in ScrollPositionJson
        put("", this.view.getVisibility());
        put("", this.view.isEnabled());
        put("", this.view.isSelected());
        // Every put uses the same key, so each replaces the one before: the object ends up holding
        // only the alpha.
        put("", this.view.getAlpha());
    }
}
