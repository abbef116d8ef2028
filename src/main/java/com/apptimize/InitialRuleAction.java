package com.apptimize;

import org.json.JSONObject;

/**
 * The action a rule list starts with: the first rule's actions when that rule is an initial one, else none.
 */
class InitialRuleAction extends DebugFlags {
    InitialRuleAction(final JSONObject rule) {
        // A null rule gives an empty action list instead of failing.
        super(rule == null ? ActionList.empty() : actionsOf(rule));
    }

    /**
     * Whether the rule is an initial one: one with actions.
     */
    static boolean accepts(final JSONObject rule) {
        return rule != null && !actionsOf(rule).getItems().isEmpty();
    }
}
