/*
 * Returns a fresh EmptyJsonObject wherever a plain JSONObject is expected.
 */
package com.apptimize;

import org.json.JSONObject;

class JsonFactory {
    public static JSONObject createEmptyJson() {
        return new EmptyJsonObject();
    }
}
