package com.apptimize;

/**
 * Decides whether a node of the rules is kept.
 */
public abstract class Filter {

    public abstract boolean matches(TargetingNode node);
}
