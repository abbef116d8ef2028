package com.apptimize;

import java.util.Collection;

/**
 * Experiment metadata given as a collection of parsed experiments.
 */
public abstract class ValueCollection extends StateNode {

    public abstract Collection<Experiment> getExperiments();
}
