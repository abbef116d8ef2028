/*
 * Abstract action that builds values from an Element, loads settings from JSON, and resets;
 * accepts rejects by default.
 */
package com.apptimize;

import org.json.JSONObject;

abstract class ActionBase {
    public abstract Object createValue(Element element);

    public abstract void applyJson(JSONObject jsonObject);

    public boolean accepts(Element element) {
        return false;
    }

    public abstract void reset();

}
