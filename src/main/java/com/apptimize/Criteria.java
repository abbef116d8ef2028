package com.apptimize;

/**
 * A test that a rule, variant or action must pass.
 */
public interface Criteria {

    boolean evaluate(Targetable targetable);
}
