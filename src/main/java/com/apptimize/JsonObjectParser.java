/*
 * Parses a response string into a JSONObject; malformed input escapes through SneakyThrows as an
 * undeclared JSONException.
 */
package com.apptimize;

import org.json.JSONObject;

import lombok.SneakyThrows;

final class JsonObjectParser implements JsonParser<JSONObject>
{
    @Override
    @SneakyThrows
    public JSONObject parse( String responseData )
    {
        return new JSONObject( responseData );
    }
}
