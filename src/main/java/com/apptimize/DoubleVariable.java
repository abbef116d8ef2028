package com.apptimize;

/**
 * A dynamic variable of type Double.
 */
public class DoubleVariable extends VariableExperiment {

    // the type name of this effect in its JSON
    static final String NAME = "double";

    public DoubleVariable(final String key, final Double value, final boolean usesDefaultValue,
            final ExperimentDefaults defaults, final ExperimentRuleSet ruleSet) {
        super(key, value, usesDefaultValue, defaults, ruleSet);
    }

    @Override
    public String getName() {
        // Must match the type name the effect carries in its JSON.
        return NAME;
    }
}
