/*
 * Builds the LABEL event: create() gives a builder keyed to EventKeys.LABEL, the constructor takes
 * the builder's label, and writeFields puts it under "label"; a null label leaves the key out.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class LabelRequest extends EventJson {
    public static LabelRequestBuilder<?> create() {
        return new LabelRequestBuilderImpl(EventKeys.LABEL);
    }

    private final String label;

    protected LabelRequest(LabelRequestBuilder<?> builder) {
        super(builder);
        this.label = builder.label;
    }

    @Override
    protected void writeFields(JSONObject jo) throws JSONException {
        jo.put("label", label);
    }
}
