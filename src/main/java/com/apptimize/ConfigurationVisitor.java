/*
 * Logs, at verbose level, the label, test key and variant id of each candidate, and accepts all of
 * them; static setters attach session, override and enabled state to a visitor.
 */
package com.apptimize;

/**
 * Logs each variant the user is put in.
 */
class ConfigurationVisitor extends VariantVisitor {
    private static final String TAG = ConfigurationVisitor.class.getSimpleName();
    final String label;
    private SessionState conditions;
    private OverrideState overrides;
    private EnabledEvaluator enabled;

    ConfigurationVisitor(String label) {
        this.label = label;
    }

    @Override
    public boolean collect(Candidate candidate) {
        AppLogger.logVerbose(TAG, label + " " + candidate.getTestKey() + " " + candidate.getVariantId());
        // Always true: this visitor only logs and never filters.
        return true;
    }

    /**
     * Each static setter returns the value it stores, so a caller can store the value and use it
     * in one expression.
     */
    static SessionState setConditions(ConfigurationVisitor visitor, SessionState conditions) {
        visitor.conditions = conditions;
        return conditions;
    }

    static OverrideState setOverrides(ConfigurationVisitor visitor, OverrideState overrides) {
        visitor.overrides = overrides;
        return overrides;
    }

    static EnabledEvaluator setEvaluator(ConfigurationVisitor visitor, EnabledEvaluator enabled) {
        visitor.enabled = enabled;
        return enabled;
    }
}
