package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One dynamic variable of the app, as the dashboard is told of it.
 */
class VariableEntry extends JSONObject {

    VariableEntry(final SyncManager syncManager, final ApptimizeVar<?> var, final String currentValue,
                  final Object defaultValue) throws JSONException {
        put("name", VariableHelper.getName(var));
        put("type", VariableHelper.getType(var));
        put("value", currentValue);
        // org.json's put with a null value removes the key, so a null default leaves
        // "defaultValue" out.
        put("defaultValue", defaultValue);
    }
}
