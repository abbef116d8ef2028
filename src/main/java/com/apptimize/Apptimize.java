package com.apptimize;

/**
 * The library's public class: every call an app makes starts here.
 */
public class Apptimize {

    // opaque flags: the code only works with them at 0
    static int D = 0;
    static int controlFlag = 0;
    static int flowFlag = 0;

    static final String u = Apptimize.class.getSimpleName();

    public enum UnenrollmentReason {
        EXPERIMENT_WINNER_SELECTED,
        EXPERIMENT_STOPPED,
        VARIANT_CHANGED,
        OTHER,
        CUSTOMER_USER_ID_CHANGED
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    public interface OnExperimentRunListener {
        void onExperimentRun(String experimentName, String variantName, boolean enrolling);
    }

    public interface OnTestRunListener {
        void onTestRun(ApptimizeTestInfo testInfo, boolean enrolling);
    }

    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTest(ApptimizeTestInfo testInfo);

        void onUnenrolledInTest(ApptimizeTestInfo testInfo, UnenrollmentReason reason);
    }
}
