/*
 * Builds the LIST event from a ListRequestBuilder: create() returns a ListRequest keyed to
 * EventKeys.LIST, the constructor keeps the builder's filters, and writeFields serializes them
 * with PathStep.serialize under "items".
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class ListFilterRequest extends EventJson {
    public static ListRequestBuilder<?> create() {
        return new ListRequest(EventKeys.LIST);
    }

    private final List<PathStep> filters;

    protected ListFilterRequest(ListRequestBuilder<?> builder) {
        super(builder);
        this.filters = builder.filters;
    }

    @Override
    protected void writeFields(JSONObject jo) throws JSONException {
        jo.put("items", PathStep.serialize(filters));
    }
}
