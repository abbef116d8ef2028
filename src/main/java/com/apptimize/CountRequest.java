/*
 * Count event: the builder's count is copied at construction and written under "count" when the
 * event is serialized.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class CountRequest extends EventJson {
    /**
     * Each builder starts from the COUNT event key; the concrete builder fixes the generic self
     * type.
     */
    public static CountRequestBuilder<?> create() {
        return new CountRequestBuilderImpl(EventKeys.COUNT);
    }

    private final int count;

    protected CountRequest(CountRequestBuilder<?> builder) {
        super(builder);
        this.count = builder.count;
    }

    @Override
    protected void writeFields(JSONObject jo) throws JSONException {
        jo.put("count", count);
    }
}
