package com.apptimize;

/**
 * A code-block test: the app writes the baseline and one public, argument-less method per variant, named as the
 * variant is; the library runs the one that this user is enrolled in.
 */
public abstract class ApptimizeTest {

    /**
     * Apptimize.runTest also calls this directly when there is no core.
     */
    public abstract void baseline();
}
