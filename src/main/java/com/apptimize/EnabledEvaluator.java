package com.apptimize;

class EnabledEvaluator extends TypedEvaluator<Targetable, Boolean> {

    /**
     * Evaluator for whether a targetable should be enabled.
     */
    public EnabledEvaluator() {
        super(Targetable.class, true);
    }

    private SessionState sessionGate;
    private ValueBool deviceGate;
    private OverrideState overrideGate;

    @Override
    protected Boolean evaluate(Targetable targetable) {
        // Override... uses the explicitly given enabled-state for candidates
        if (overrideGate.hasEnabledState() && targetable instanceof Candidate) {
            return overrideGate.getEnabledState();
        }

        // Default value of the evaluator
        boolean rc = getDefaultValue().booleanValue();

        // Session... overrides the default, only setting false
        if (!sessionGate.isEnabled()) {
            rc = false;
        }

        // Device... overrides the default, but only if the targetable
        // is an action, and only setting false
        if (targetable instanceof Action && !deviceGate.getValue().booleanValue()) {
            rc = false;
        }

        // Local... overrides all other states, only setting true
        if (sessionGate.isLocallyEnabled()) {
            rc = true;
        }

        // Override... overrides all other states, only setting true
        if (overrideGate.isForcedEnabled().booleanValue()) {
            rc = true;
        }

        return rc;
    }

    static ValueBool setDeviceGate(EnabledEvaluator evaluator, ValueBool deviceGate) {
        evaluator.deviceGate = deviceGate;
        return deviceGate;
    }

    static SessionState setSessionGate(EnabledEvaluator evaluator, SessionState sessionGate) {
        evaluator.sessionGate = sessionGate;
        return sessionGate;
    }

    static OverrideState setOverrideGate(EnabledEvaluator evaluator, OverrideState overrideGate) {
        evaluator.overrideGate = overrideGate;
        return overrideGate;
    }
}
