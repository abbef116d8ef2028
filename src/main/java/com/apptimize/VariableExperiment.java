package com.apptimize;

/**
 * A dynamic variable, which the app reads by the name it declared.
 */
public abstract class VariableExperiment extends KeyedVariable {

    protected VariableExperiment(final String key, final Object value, final boolean usesDefaultValue,
            final ExperimentDefaults defaults, final ExperimentRuleSet ruleSet) {
        super(key, value, usesDefaultValue, defaults, ruleSet);
    }

    /**
     * The declared name: a variable is stored under the key {@link BuildFlags#makeKey} makes from it.
     */
    public String getVariableName() {
        // Drops as many leading characters as getName() has. A key shorter than that throws
        // StringIndexOutOfBoundsException.
        return getKey().substring(getName().length());
    }
}
