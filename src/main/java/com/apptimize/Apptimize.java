package com.apptimize;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

/**
 * The library's public class: every call an app makes starts here.
 */
public class Apptimize {

    // opaque flags: the code only works with them at 0
    static int D = 0;
    static int controlFlag = 0;
    static int flowFlag = 0;

    static final String u = Apptimize.class.getSimpleName();

    // the kill switch: while it is paused, every call is skipped
    static ConfigManager z;
    static SdkContext o;
    static final SetupMetrics d = new SetupMetrics();
    static CountDownLatch metadataLoaded;
    static ImageCache imageCache;

    /**
     * Starts the library with the default options.
     */
    public static void setup(final Context context, final String appKey) {
        setup(context, appKey, new ApptimizeOptions());
    }

    /**
     * Starts the library: creates each of its parts and starts its threads.
     */
    public static void setup(final Context context, final String appKey, final ApptimizeOptions options) {
        o = new SdkContext();
        PreferenceStore.init(o);
        PreferenceStore.getInstance().initStorage(context);
        Debug2.execute(u, new e1(context, options, appKey));
    }

    static void reportMessage(final String message) {
        o.getEventReporter().recordMessage(message);
    }

    /**
     * Called once when the device is opted out or paused: each running part stops here.
     */
    static void handlePaused() {
    }

    /**
     * Turns the library off for the rest of this run.
     */
    public static void disable() {
        if (z != null && !z.isPaused()) {
            z.setPaused(true);
            handlePaused();
        }
    }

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
