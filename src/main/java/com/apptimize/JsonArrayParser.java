/*
 * Parses a stored string as a JSON array; malformed text throws JSONException to the caller.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

final class JsonArrayParser implements JsonParser<JSONArray> {
    @Override
    public JSONArray parse(final String value) throws JSONException {
        return new JSONArray(value);
    }
}
