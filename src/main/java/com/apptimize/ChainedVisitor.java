/*
 * Fans each candidate out to two visitors: every collect and done call goes to the first visitor,
 * then to the second.
 */
package com.apptimize;

/**
 * Shows each candidate to two visitors, one after the other.
 */
class ChainedVisitor extends VariantVisitor {
    final VariantVisitor first;
    final VariantVisitor second;

    ChainedVisitor(VariantVisitor first, VariantVisitor second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean collect(Candidate candidate) {
        first.collect(candidate);
        second.collect(candidate);
        // Both visitors' answers are dropped, so the chain accepts every candidate whatever either
        // one returns.
        return true;
    }

    @Override
    public void done() {
        first.done();
        second.done();
    }
}
