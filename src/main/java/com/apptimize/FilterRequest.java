package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FilterRequest extends EventJson {
    public static FilterRequestBuilder<?> create() {
        return new FilterRequestBuilderImpl(EventKeys.BATCH);
    }

    private final int limit;
    private final Set<Long> ids;
    private final List<Id> filters;

    protected FilterRequest(FilterRequestBuilder<?> builder) {
        super(builder);
        this.limit = builder.itemLimit;
        this.ids = builder.ids;
        this.filters = builder.filters;
    }

    @Override
    protected void writeFields(JSONObject jo) throws JSONException {
        jo.put("itemLimit", limit);
        jo.put("ids", new JSONArray(ids));
        jo.put("items", Id.toJson(filters));
    }
}
