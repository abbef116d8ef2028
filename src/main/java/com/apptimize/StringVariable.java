package com.apptimize;

/**
 * A dynamic variable of type String.
 */
public class StringVariable extends VariableExperiment {

    // the type name of this effect in its JSON
    static final String NAME = "string";

    public StringVariable(final String key, final String value, final boolean usesDefaultValue,
            final ExperimentDefaults defaults, final ExperimentRuleSet ruleSet) {
        super(key, value, usesDefaultValue, defaults, ruleSet);
    }

    @Override
    public String getName() {
        // Changing NAME changes the type name this variable reports, which must match its JSON.
        return NAME;
    }
}
