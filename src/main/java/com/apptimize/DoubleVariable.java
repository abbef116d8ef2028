package com.apptimize;

/**
 * A dynamic variable of type Double.
 */
public class DoubleVariable extends VariableExperiment {

    // the type name of this effect in the metadata; hidden like the format's other names, so empty
    static final String NAME = "";

    public DoubleVariable(final String key, final Double value, final boolean usesDefaultValue,
            final ExperimentDefaults defaults, final ExperimentRuleSet ruleSet) {
        super(key, value, usesDefaultValue, defaults, ruleSet);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
