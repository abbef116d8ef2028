package com.apptimize;

import java.util.List;

import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * An effect of a variant: a dynamic variable, a code-block variant, a visual change or a raw payload. It carries
 * the segment and audience conditions under which it applies.
 */
public abstract class BuildFlags {

    // opaque flags: the code only works with them at 0
    public static final int REDUCED_TEXT = 0;
    public static final int debugFlag = 0;

    // the keys of an effect's JSON: its type name, and a variable's key, value and default marker
    static final String TYPE = "type";
    /**
     * toJson writes these keys and fromJson reads them, so renaming one stops JSON already written
     * from reading back.
     */
    static final String KEY = "key";
    static final String VALUE = "value";
    static final String USES_DEFAULT = "usesDefaultValue";

    private final ExperimentDefaults defaults;
    private final ExperimentRuleSet ruleSet;

    protected BuildFlags(final ExperimentDefaults defaults, final ExperimentRuleSet ruleSet) {
        this.defaults = defaults;
        this.ruleSet = ruleSet;
    }

    protected abstract void writePayload(JSONObject object);

    public abstract String getName();

    /**
     * Does nothing by default; effects that carry entries add them to the list.
     */
    public void collectEntries(final List<ConfigEntry> entries) {
    }

    /**
     * JSONObject.put replaces a key already present, so on a shared key the later writer wins; the
     * payload is written last.
     */
    @SneakyThrows
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        json.put(TYPE, getName());
        defaults.writeTo(json);
        ruleSet.writeTo(json);
        writePayload(json);
        return json;
    }

    /**
     * Reads an effect that {@link #toJson} wrote: a variable of the type its name gives, else a raw payload.
     */
    @SneakyThrows
    public static BuildFlags fromJson(final JSONObject json, final SdkContext context) {
        // A missing type throws JSONException. The variable kinds need key and value; a missing
        // usesDefaultValue reads as false. Any other type name becomes a DefaultEvent holding the
        // whole JSON.
        final String name = json.getString(TYPE);
        final ExperimentDefaults defaults = ExperimentDefaults.fromJson(json, context);
        final ExperimentRuleSet ruleSet = ExperimentRuleSet.parse(json, context);
        if (name.equals(BooleanVariable.NAME)) {
            return new BooleanVariable(json.getString(KEY), json.getString(VALUE), json.optBoolean(USES_DEFAULT),
                    defaults, ruleSet);
        } else if (name.equals(StringVariable.NAME)) {
            return new StringVariable(json.getString(KEY), json.getString(VALUE), json.optBoolean(USES_DEFAULT),
                    defaults, ruleSet);
        } else if (name.equals(IntegerVariable.NAME)) {
            return new IntegerVariable(json.getString(KEY), json.getInt(VALUE), json.optBoolean(USES_DEFAULT),
                    defaults, ruleSet);
        } else if (name.equals(DoubleVariable.NAME)) {
            return new DoubleVariable(json.getString(KEY), json.getDouble(VALUE), json.optBoolean(USES_DEFAULT),
                    defaults, ruleSet);
        }
        return new DefaultEvent(json);
    }

    /**
     * The key a variable or code block is stored under: its type, its scope when it has one, and its name.
     */
    public static String makeKey(final String type, final String scope, final String name) {
        // Parts are joined with no separator: ("codeBlock", null, "run") gives "codeBlockrun", and
        // a null scope gives the same key as an empty one.
        return type + (scope == null ? "" : scope) + name;
    }

    /**
     * The key as log lines show it.
     */
    public static String describeKey(final String key) {
        // Returns the key unchanged.
        return key;
    }
}
