/*
 * Builds a JSONObject from a view's scroll offsets at construction, and keeps the ViewTracker and
 * View it was built from in fields.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>JSON object holding a view's scroll position.
 */
class ScrollPositionJson extends JSONObject {
    final ViewTracker viewTracker;
    final View view;

    ScrollPositionJson(ViewTracker viewTracker, View view) throws JSONException {
        this.viewTracker = viewTracker;
        this.view = view;
        put("", this.view.getScrollX());
        put("", this.view.getScrollY());
    }
}
