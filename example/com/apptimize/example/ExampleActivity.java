/*
 * Starts the library in onCreate and then calls its public methods one after another, logging each
 * result under the Example tag. Setup runs first, with options that turn off background setup and
 * turn on verbose logging. The listeners are registered next, before any test runs or any value is
 * read. The tests, values, tracking, user id and attribute calls follow. The run ends with
 * disable.
 */
package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeOptions;
import com.apptimize.ApptimizeTest;
import com.apptimize.ApptimizeTestInfo;
import com.apptimize.ApptimizeVar;

/**
 * The one screen of a small app that uses the library: it starts the library and prints what each call gives back.
 */
public class ExampleActivity extends Activity {
    /**
     * Every Log call here uses this tag; ExampleRun streams the log to System.out, so these lines
     * appear on the console under it.
     */
    private static final String TAG = "Example";
    private static final String APP_KEY = "example-app-key";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Android requires super.onCreate to be called, and it is called before any library work.
        super.onCreate(savedInstanceState);

        // setSetupInBackground(false) replaces the ApptimizeOptions default of true, and VERBOSE
        // replaces the default WARNING level.
        Apptimize.setup(this, APP_KEY, new ApptimizeOptions()
                .setSetupInBackground(false)
                .setLogLevel(ApptimizeOptions.LogLevel.VERBOSE));
        Log.i(TAG, "setup returned");

        // setOnTestRunListener and the other setters below it go through SafeRunner in Apptimize,
        // while setOnExperimentRunListener stores its listener in a static field and hands it to
        // the core only if one exists.
        Apptimize.setOnTestRunListener(new Apptimize.OnTestRunListener() {
            @Override
            public void onTestRun(final ApptimizeTestInfo testInfo, final boolean enrolling) {
                Log.i(TAG, "test run: " + testInfo.getTestName());
            }
        });
        Apptimize.setOnTestEnrollmentChangedListener(new Apptimize.OnTestEnrollmentChangedListener() {
            @Override
            public void onEnrolledInTest(final ApptimizeTestInfo testInfo) {
                Log.i(TAG, "enrolled: " + testInfo.getTestName());
            }

            @Override
            public void onUnenrolledInTest(final ApptimizeTestInfo testInfo, final Apptimize.UnenrollmentReason reason) {
                Log.i(TAG, "unenrolled: " + testInfo.getTestName() + " " + reason);
            }
        });
        Apptimize.setOnExperimentRunListener(new Apptimize.OnExperimentRunListener() {
            @Override
            public void onExperimentRun(final String experimentName, final String variantName, final boolean enrolling) {
                Log.i(TAG, "experiment run: " + experimentName + " " + variantName);
            }
        });
        Apptimize.setOnExperimentsProcessedListener(new Apptimize.OnExperimentsProcessedListener() {
            @Override
            public void onExperimentsProcessed() {
                Log.i(TAG, "experiments processed");
            }
        });

        // The anonymous test defines only baseline and no variant methods; when no core is
        // available, Apptimize.runTest calls baseline directly.
        Apptimize.runTest("checkout", new ApptimizeTest() {
            @Override
            public void baseline() {
                Log.i(TAG, "runTest: baseline ran");
            }
        });
        Log.i(TAG, "getInteger: " + Apptimize.getInteger("retries", 3));
        // The second argument of each getter is its default value; the integer and double getters
        // pass their name and default to their lazy values in opposite orders.
        Log.i(TAG, "getDouble: " + Apptimize.getDouble("price", 9.99));
        Log.i(TAG, "ApptimizeVar.createString: " + ApptimizeVar.createString("colour", "blue").value());
        Log.i(TAG, "ApptimizeVar.createInteger: " + ApptimizeVar.createInteger("seats", 2).value());
        Log.i(TAG, "ApptimizeVar.createDouble: " + ApptimizeVar.createDouble("discount", 0.5).value());
        Log.i(TAG, "isFeatureFlagOn: " + Apptimize.isFeatureFlagOn("new-checkout"));
        Apptimize.track("opened");
        // The double overload boxes the value into a TrackCall, while the map overload below goes
        // through trackWithType with EventAttributes.METRIC.
        Apptimize.track("spent", 9.99);
        final Map<String, Object> order = new HashMap<String, Object>();
        order.put("size", "large");
        Apptimize.track("ordered", order);
        Apptimize.recordValue("basket", 4.25);
        Apptimize.trackGoal("signup");
        Log.i(TAG, "track, track with a value or attributes, recordValue and trackGoal returned");
        Apptimize.setCustomerUserId("customer-1");
        // Read back right after it is set, so the log shows what the getter returns for the id set
        // on the line above.
        Log.i(TAG, "getCustomerUserId: " + Apptimize.getCustomerUserId());
        Log.i(TAG, "getApptimizeAnonUserId: " + Apptimize.getApptimizeAnonUserId());
        Apptimize.setUserAttribute("plan", "gold");
        // Each getUserAttributes log follows one change: a single key, then a map of keys, then a
        // clear. All of them act on EventTarget.USER.
        Log.i(TAG, "getUserAttributes: " + Apptimize.getUserAttributes());
        final Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("seats", 3);
        Apptimize.setUserAttributes(attributes);
        Log.i(TAG, "getUserAttributes after setUserAttributes: " + Apptimize.getUserAttributes());
        Apptimize.clearUserAttributes();
        Log.i(TAG, "getUserAttributes after clearUserAttributes: " + Apptimize.getUserAttributes());
        Log.i(TAG, "getTestInfo: " + Apptimize.getTestInfo());
        Log.i(TAG, "getTestAttributes: " + Apptimize.getTestAttributes());
        // Comes last because it pauses the kill switch and posts the shutdown of the core's data
        // manager, store and hub.
        Apptimize.disable();
        Log.i(TAG, "disable returned");
    }
}
