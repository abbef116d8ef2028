package com.apptimize;

/**
 * A code-block variant: its value is the name of the method that runs the variant.
 */
public class BooleanVariable extends KeyedVariable {

    // the type name of this effect in its JSON
    static final String NAME = "codeBlock";

    public BooleanVariable(final String key, final String methodName, final boolean usesDefaultValue,
            final ExperimentDefaults defaults, final ExperimentRuleSet ruleSet) {
        super(key, methodName, usesDefaultValue, defaults, ruleSet);
    }

    /**
     * The constructor passes methodName as the value, so the cast holds for instances built here.
     */
    public String getMethodName() {
        return (String) getValue();
    }

    /**
     * BuildFlags.fromJson matches this name to rebuild a BooleanVariable, so changing it stops
     * stored JSON from reading back as one.
     */
    @Override
    public String getName() {
        return NAME;
    }
}
