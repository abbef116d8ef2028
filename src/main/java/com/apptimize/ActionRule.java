/*
 * Builds one rule from its JSON object. The optional conditions and forceConditions arrays are
 * each parsed into a list of Condition. The required entry object is parsed as a ConfigEntry.
 * fromJson is the only way to build a rule, and the getters return the lists as they were built.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A visual change of the metadata that applies outside tests: always when one of its force conditions
 * holds, else when all its conditions hold.
 */
public class ActionRule {

    private static final String KEY_CONDITIONS = "conditions";
    private static final String KEY_FORCE_CONDITIONS = "forceConditions";
    private static final String KEY_ENTRY = "entry";

    private final List<Condition> conditions;
    private final List<Condition> forceConditions;
    private final ConfigEntry entry;

    private ActionRule(final List<Condition> conditions, final List<Condition> forceConditions, final ConfigEntry entry) {
        this.conditions = conditions;
        this.forceConditions = forceConditions;
        this.entry = entry;
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    public List<Condition> getForceConditions() {
        return forceConditions;
    }

    public ConfigEntry getEntry() {
        return entry;
    }

    static ActionRule fromJson(final JSONObject json, final SdkContext context) throws JSONException {
        // A missing entry makes getJSONObject throw JSONException. The entry is wrapped in a
        // one-element JSONArray so the array parser can be reused, and get(0) takes its single
        // result.
        return new ActionRule(conditionsFromJson(json.optJSONArray(KEY_CONDITIONS), context),
                conditionsFromJson(json.optJSONArray(KEY_FORCE_CONDITIONS), context),
                ConfigEntry.fromJsonArray(new JSONArray().put(json.getJSONObject(KEY_ENTRY))).get(0));
    }

    static List<Condition> conditionsFromJson(final JSONArray array, final SdkContext context) throws JSONException {
        final List<Condition> conditions = new ArrayList<Condition>();
        // The null check sits in the loop condition, so an absent array gives an empty list
        // instead of failing.
        for (int i = 0; array != null && i < array.length(); i++) {
            conditions.add(Condition.fromJson(array.getJSONObject(i), context));
        }
        return conditions;
    }
}
