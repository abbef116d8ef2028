package com.apptimize;

/**
 * Adds the time until a test of each chosen variant starts to the accumulator.
 */
class TtlVisitor extends VariantVisitor {
    final TtlAccumulator accumulator;
    private EnabledEvaluator enabled;

    TtlVisitor(TtlAccumulator accumulator) {
        this.accumulator = accumulator;
    }

    @Override
    public boolean collect(Candidate candidate) {
        // A start time already past gives a negative time, which the accumulator ignores.
        if (candidate.getStartTime() != null) {
            accumulator.add(candidate.getStartTime() - System.currentTimeMillis());
        }
        // Always true: this visitor only measures and never drops a candidate.
        return true;
    }

    static EnabledEvaluator setEvaluator(TtlVisitor visitor, EnabledEvaluator enabled) {
        visitor.enabled = enabled;
        return enabled;
    }
}
