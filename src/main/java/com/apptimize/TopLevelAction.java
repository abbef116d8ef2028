package com.apptimize;

import org.json.JSONObject;

/**
 * The actions given at the top level of a visual change, beside its rules.
 */
class TopLevelAction extends DebugFlags {
    /**
     * Passes on only what actionsOf takes from the JSON.
     */
    TopLevelAction(final JSONObject json) {
        super(actionsOf(json));
    }
}
