package com.apptimize;

import java.util.List;

/**
 * Experiment metadata as the state of the library holds it: its version, its id, the enrollment index
 * that the metadata carries and the tests it names.
 */
public abstract class StateNode {

    public abstract int getVersion();

    public abstract String getId();

    /**
     * Each getter reports the stored metadata as is; subclasses supply the values.
     */
    public abstract int getEnrollmentIndex();

    public abstract List<String> getTests();
}
