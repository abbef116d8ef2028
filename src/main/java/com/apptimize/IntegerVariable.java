package com.apptimize;

/**
 * A dynamic variable of type Integer.
 */
public class IntegerVariable extends VariableExperiment {

    // the type name of this effect in its JSON
    static final String NAME = "integer";

    /**
     * Passes every argument unchanged to VariableExperiment; getName returns the integer type
     * name.
     */
    public IntegerVariable(final String key, final Integer value, final boolean usesDefaultValue,
            final ExperimentDefaults defaults, final ExperimentRuleSet ruleSet) {
        super(key, value, usesDefaultValue, defaults, ruleSet);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
