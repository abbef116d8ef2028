/*
 * Event with no fields beyond EventJson's own; create returns a PlainRequestBuilder set to
 * EventKeys.PARAMS_CHANGE.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class PlainRequest extends EventJson {
    public static BaseRequestBuilder<?> create() {
        return new PlainRequestBuilder(EventKeys.PARAMS_CHANGE);
    }

    protected PlainRequest(BaseRequestBuilder<?> builder) {
        super(builder);
    }

    /**
     * Adds no keys.
     */
    @Override
    protected void writeFields(JSONObject jo) throws JSONException {
    }
}
