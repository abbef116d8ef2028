/*
 * Builds the ID_LIST event: create() gives a builder keyed to EventKeys.ID_LIST, the constructor
 * takes the builder's id set and filter list, and writeFields puts them under "ids" and "items".
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class IdListRequest extends EventJson {
    public static IdListRequestBuilder<?> create() {
        return new IdListRequestBuilderImpl(EventKeys.ID_LIST);
    }

    private final Set<Long> ids;
    private final List<Id> filters;

    protected IdListRequest(IdListRequestBuilder<?> builder) {
        super(builder);
        this.ids = builder.ids;
        this.filters = builder.filters;
    }

    @Override
    protected void writeFields(JSONObject jo) throws JSONException {
        // The id set becomes a JSON array in the set's iteration order.
        jo.put("ids", new JSONArray(ids));
        jo.put("items", Id.toJson(filters));
    }
}
