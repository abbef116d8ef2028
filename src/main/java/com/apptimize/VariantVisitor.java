package com.apptimize;

/**
 * Visits the candidates (test variants) of experiment metadata, in order, until it returns false;
 * {@link #done()} follows the last one.
 */
abstract class VariantVisitor {

    /**
     * Return false to stop the visit at this candidate.
     */
    public abstract boolean collect(Candidate candidate);

    /**
     * Does nothing unless overridden.
     */
    public void done() {
    }
}
