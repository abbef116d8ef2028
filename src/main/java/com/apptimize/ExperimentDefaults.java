package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * The segment conditions of a rule or an effect; {@link ExperimentRuleSet} holds its audience conditions.
 */
public class ExperimentDefaults {

    public static final ExperimentDefaults DEFAULT = new ExperimentDefaults(Collections.<Condition>emptyList());

    // the key of the segment conditions, beside the audience conditions of ExperimentRuleSet
    private static final String KEY = "segment";

    private final List<Condition> conditions;

    public ExperimentDefaults(final List<Condition> conditions) {
        this.conditions = Collections.unmodifiableList(new ArrayList<>(conditions));
    }

    @SneakyThrows
    static ExperimentDefaults fromJson(final JSONObject json, final SdkContext context) {
        final List<Condition> conditions = new ArrayList<>();
        final JSONArray array = json.optJSONArray(KEY);
        if (array != null) {
            for (int index = 0; index != array.length(); ++index) {
                conditions.add(Condition.fromJson(array.getJSONObject(index), context));
            }
        }
        return new ExperimentDefaults(conditions);
    }

    @SneakyThrows
    void writeTo(final JSONObject json) {
        if (!conditions.isEmpty()) {
            json.put(KEY, Condition.toJsonArray(conditions));
        }
    }

    List<Condition> getConditions() {
        return conditions;
    }
}
