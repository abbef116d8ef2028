package com.apptimize;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One step of the path to a tracked view (the screens part gives it its fields and their JSON form).
 */
class Attribute2 {

    static JSONArray serialize(final List<Attribute2> items) throws JSONException {
        JSONArray array = new JSONArray();
        for (Attribute2 item : items) {
            array.put(item.toJson());
        }
        return array;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject();
    }
}
