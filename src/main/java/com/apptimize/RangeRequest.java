/*
 * Event with a number and an Id; create starts from a RangeRequestBuilderImpl set to
 * EventKeys.ITEM.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class RangeRequest extends EventJson {
    public static RangeRequestBuilder<?> create() {
        return new RangeRequestBuilderImpl(EventKeys.ITEM);
    }

    private final long rangeStart;
    private final Id rangeFilter;

    protected RangeRequest(RangeRequestBuilder<?> builder) {
        super(builder);
        this.rangeStart = builder.rangeStart;
        this.rangeFilter = builder.rangeFilter;
    }

    @Override
    protected void writeFields(JSONObject jo) throws JSONException {
        // Written under "key" and "item"; a null rangeFilter makes this throw
        // NullPointerException.
        jo.put("key", rangeStart);
        jo.put("item", rangeFilter.toJson());
    }
}
