/*
 * Receives commands, updates, changes, states, restores and tags as JSON objects, and can be
 * reset.
 */
package com.apptimize;

import org.json.JSONObject;

public interface CommandDelegate {
        void handleCommand(JSONObject data);

        void handleUpdate(JSONObject data);

        void handleChange(JSONObject data);

        void handleState(JSONObject data);

        void handleRestore(JSONObject data);

        void handleTag(JSONObject data);

        void reset();
    }
