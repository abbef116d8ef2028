package com.apptimize;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A value that a rule of the rule tree gives the views it matches: the actions they dispatch.
 */
abstract class DebugFlags {
    private final ActionList action;

    DebugFlags(final ActionList action) {
        this.action = action;
    }

    ActionList getAction() {
        return action;
    }

    /**
     * The actions listed in the given rule JSON, or none.
     */
    static ActionList actionsOf(final JSONObject json) {
        // the key is emptied text, as in the other rule values
        final JSONArray array = json.optJSONArray("");
        // A missing array gives an empty list instead of null, so callers need no null check.
        return array == null ? ActionList.empty() : ActionList.fromJson(array);
    }
}
