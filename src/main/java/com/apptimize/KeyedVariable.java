/*
 * Base for effects that carry a value under a key: the constructor passes defaults and rule set up
 * to BuildFlags and keeps the key, value and uses-default flag, which the getters return and
 * writePayload writes into the given JSON object.
 */
package com.apptimize;

import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * An effect that gives a value under a key: a dynamic variable or a code-block variant.
 */
public abstract class KeyedVariable extends BuildFlags {

    private final String key;
    private final Object value;
    private final boolean usesDefaultValue;

    protected KeyedVariable(final String key, final Object value, final boolean usesDefaultValue,
            final ExperimentDefaults defaults, final ExperimentRuleSet ruleSet) {
        super(defaults, ruleSet);
        this.key = key;
        this.value = value;
        this.usesDefaultValue = usesDefaultValue;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public boolean usesDefaultValue() {
        return usesDefaultValue;
    }

    @Override
    @SneakyThrows
    protected void writePayload(final JSONObject object) {
        object.put(KEY, key);
        // JSONObject.put with a null value removes the key rather than writing JSON null, so a
        // null value leaves VALUE absent; SneakyThrows lets a JSONException from put pass out
        // unchecked.
        object.put(VALUE, value);
        object.put(USES_DEFAULT, usesDefaultValue);
    }
}
