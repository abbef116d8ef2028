/*
 * Holds the library's state in static fields and routes each public call to it. setup builds a new
 * SdkContext and preference store, then hands the rest to a SetupCall run through SafeRunner. The
 * tracking, attribute and most listener setters wrap their work in call objects passed to
 * SafeRunner. The getters wrap theirs in lazy values whose compute() gives the result. Before
 * setup core is null, so getVariable returns null and runTest falls back to the baseline.
 */
package com.apptimize;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * The library's public class: every call an app makes starts here.
 */
public class Apptimize {

    // opaque flags: the code only works with them at 0
    static int D = 0;
    static int controlFlag = 0;
    static int flowFlag = 0;

    /**
     * The tag that every SafeRunner call here runs under; AltStringLazyValueTask also passes it to
     * the kill switch's log.
     */
    static final String TAG = Apptimize.class.getSimpleName();

    // the kill switch: while it is paused, every call is skipped
    static ConfigManager killSwitch;
    // there before setup too, for what a call reports then (IntegerLazyValueTask); setup makes the one that its parts share
    static SdkContext sdkContext = new SdkContext();
    static final SetupMetrics setupMetrics = new SetupMetrics();
    static CountDownLatch metadataLoaded;
    static ImageCache imageCache;
    static ScreenTracker screenTracker;
    static ClientMessengerHub hub;
    static ApptimizeCore core;
    static EventDispatcher dispatcher;

    // listeners set before setup: the ExperimentManager takes them when setup creates it
    static OnExperimentRunListener experimentRunListener;
    static OnTestRunListener testRunListener;
    static OnTestEnrollmentChangedListener enrollmentListener;
    static final List<OnExperimentsProcessedListener> processedListeners =
            new CopyOnWriteArrayList<OnExperimentsProcessedListener>();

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
        // Replaces the context made at class load, so each setup starts from a new one. The
        // preference store is initialised with it before storage is bound to the Context, and both
        // happen before SetupCall runs.
        sdkContext = new SdkContext();
        PreferenceStore.init(sdkContext);
        PreferenceStore.getInstance().initStorage(context);
        SafeRunner.execute(TAG, new SetupCall(context, options, appKey));
    }

    static <T> T getVariable(final ApptimizeVar<T> var, final ApptimizeOptions options) {
        // Returns null rather than any default when no core exists.
        return core == null ? null : core.getVariable(var);
    }

    static ApptimizeCore getCore() {
        return core;
    }

    /**
     * Runs the variant of a code-block test that this user is enrolled in, or its baseline.
     */
    public static void runTest(final String testName, final ApptimizeTest test) {
        // no core before setup or while paused: the baseline runs
        final ApptimizeCore core = new CoreLazyValue<ApptimizeCore>("runTest", null) {
            @Override
            ApptimizeCore read(final ApptimizeCore core) {
                return core;
            }
        }.compute();
        // With no core, only baseline runs, and none of the test's other methods is looked at.
        if (core == null) {
            test.baseline();
            return;
        }
        // core.runTest returns a RuntimeException instead of throwing it; a non-null one is
        // rethrown here, so the caller of runTest sees it.
        final RuntimeException thrown = core.runTest(testName, test);
        if (thrown != null) {
            throw thrown;
        }
    }

    public static int getInteger(final String name, final int defaultValue) {
        return new IntegerLazyValue(name, defaultValue, null).compute();
    }

    public static double getDouble(final String name, final double defaultValue) {
        return new DoubleLazyValue(defaultValue, name, null).compute();
    }

    public static boolean isFeatureFlagOn(final String name) {
        return new BooleanLazyValue(name, null).compute();
    }

    public static void track(final String eventName) {
        // A null value marks the event with no value; the double overload passes its value boxed
        // into the same TrackCall.
        SafeRunner.execute(TAG, new TrackCall(eventName, null));
    }

    public static void track(final String eventName, final double value) {
        SafeRunner.execute(TAG, new TrackCall(eventName, value));
    }

    public static void track(final String eventName, final Map<String, Object> attributes) {
        SafeRunner.execute(TAG, new CoreCall("track") {
            @Override
            void call(final ApptimizeCore core) {
                core.trackWithType(eventName, EventAttributes.METRIC, attributes);
            }
        });
    }

    public static void recordValue(final String name, final double value) {
        SafeRunner.execute(TAG, new CoreCall("recordValue") {
            @Override
            void call(final ApptimizeCore core) {
                core.recordValue(name, value);
            }
        });
    }

    public static void trackGoal(final String goalName) {
        SafeRunner.execute(TAG, new GoalCall(goalName));
    }

    public static void setCustomerUserId(final String customerUserId) {
        SafeRunner.execute(TAG, new CustomerUserIdCall(customerUserId));
    }

    public static String getCustomerUserId() {
        return new StringLazyValue().compute();
    }

    public static String getApptimizeAnonUserId() {
        return new AltStringLazyValue().compute();
    }

    public static Map<String, ApptimizeTestInfo> getTestInfo() {
        return new MapLazyValue(null).compute();
    }

    public static Map<Long, Map<String, Object>> getTestAttributes() {
        return new CoreLazyValue<Map<Long, Map<String, Object>>>("getTestAttributes", null) {
            @Override
            Map<Long, Map<String, Object>> read(final ApptimizeCore core) {
                // The result comes from the core's saved data, a map keyed by Long.
                return core.getSavedData();
            }
        }.compute();
    }

    public static void setUserAttribute(final String key, final Object value) {
        SafeRunner.execute(TAG, new CoreCall("setUserAttribute") {
            @Override
            void call(final ApptimizeCore core) {
                // All four attribute calls use EventTarget.USER, so set, set-many, clear and get
                // act on the same target.
                core.setValueFor(EventTarget.USER, key, value);
            }
        });
    }

    public static void setUserAttributes(final Map<String, Object> attributes) {
        SafeRunner.execute(TAG, new CoreCall("setUserAttributes") {
            @Override
            void call(final ApptimizeCore core) {
                core.setValuesFor(EventTarget.USER, attributes);
            }
        });
    }

    public static void clearUserAttributes() {
        SafeRunner.execute(TAG, new CoreCall("clearUserAttributes") {
            @Override
            void call(final ApptimizeCore core) {
                core.clearFor(EventTarget.USER);
            }
        });
    }

    public static Map<String, Object> getUserAttributes() {
        return new CoreLazyValue<Map<String, Object>>("getUserAttributes", null) {
            @Override
            Map<String, Object> read(final ApptimizeCore core) {
                return core.getValuesFor(EventTarget.USER);
            }
        }.compute();
    }

    public static void setOnTestRunListener(final OnTestRunListener listener) {
        SafeRunner.execute(TAG, new TestRunListenerCall(listener));
    }

    public static void setOnTestEnrollmentChangedListener(final OnTestEnrollmentChangedListener listener) {
        SafeRunner.execute(TAG, new EnrollmentListenerCall(listener));
    }

    public static void setOnExperimentsProcessedListener(final OnExperimentsProcessedListener listener) {
        SafeRunner.execute(TAG, new ProcessedListenerCall(listener));
    }

    public static void setOnExperimentRunListener(final OnExperimentRunListener listener) {
        // Unlike the other listener setters, this one runs on the caller's thread without
        // SafeRunner. It keeps the listener in the static field for a core built later, and passes
        // it on at once when a core already exists.
        experimentRunListener = listener;
        if (core != null) {
            core.setExperimentRunListener(listener);
        }
    }

    static void reportMessage(final String message) {
        // Goes to the event reporter of whichever SdkContext is current; before setup that is the
        // one made at class load.
        sdkContext.getEventReporter().recordMessage(message);
    }

    /**
     * Called once when the device is opted out or paused: each running part stops here, on the library's thread once
     * setup has built them.
     */
    static void handlePaused() {
        TaskDispatcher.postToSdkThread(new SdkTask() {
            @Override
            public void run() {
                // Inside one task, the data manager, then the store, then the hub are stopped in
                // that order.
                core.getDataManager().shutdown();
                core.getStore().shutdown();
                hub.stop();
            }
        });
    }

    /**
     * Turns the library off for the rest of this run.
     */
    public static void disable() {
        SafeRunner.execute(TAG, new CoreCall("disable") {
            @Override
            void call(final ApptimizeCore core) {
                // The kill switch is paused before handlePaused posts the shutdown, so calls are
                // already skipped while that task waits on the library's thread.
                killSwitch.setPaused(true);
                handlePaused();
            }
        });
    }

    /**
     * Handed as the second argument of onUnenrolledInTest.
     */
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
