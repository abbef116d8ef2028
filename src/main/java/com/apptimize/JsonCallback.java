/*
 * Callback for a JSON-producing operation, with start and finish notifications and one method
 * receiving a JSONObject result.
 */
package com.apptimize;

import org.json.JSONObject;

public interface JsonCallback {
    void onStart();
    void onFinish();
    void onResult(JSONObject json);
}
