package com.apptimize;

import org.json.JSONObject;

/**
 * A rule of an experiment's visual changes, with its kind and its actions.
 */
class ExperimentRule extends DebugFlags {
    /** The kind that no rule may use (emptied text, as the keys). */
    static final String RESERVED = "";

    private final String kind;

    ExperimentRule(final JSONObject json) {
        super(actionsOf(json));
        this.kind = json.optString("");
    }

    String getKind() {
        return kind;
    }
}
