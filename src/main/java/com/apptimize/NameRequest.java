/*
 * Builds the NAME event: create() gives a builder keyed to EventKeys.NAME, and writeFields puts
 * the builder's previousSession under "previous"; a null one leaves the key out.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class NameRequest extends EventJson {
    public static NameRequestBuilder<?> create() {
        return new NameRequestBuilderImpl(EventKeys.NAME);
    }

    private final String name;

    protected NameRequest(NameRequestBuilder<?> builder) {
        super(builder);
        this.name = builder.previousSession;
    }

    @Override
    protected void writeFields(JSONObject jo) throws JSONException {
        jo.put("previous", name);
    }
}
