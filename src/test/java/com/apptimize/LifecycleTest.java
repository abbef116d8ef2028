package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's lifecycle as setup joins it: the activities' callbacks reach the ExperimentManager as the app's
 * foreground and background, and the dashboard connection starts and stops with them.
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    private ExperimentManager experiments;
    private StateMachine connection;

    @Before
    public void setUp() {
        // Setup runs in the foreground so that the manager and the connection exist before each
        // test reads them.
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key",
                new ApptimizeOptions().setSetupInBackground(false));
        experiments = Apptimize.screenTracker.experimentManager;
        connection = Apptimize.screenTracker.sessionSink.sender.transport;
    }

    /** How many times the app has come to the foreground, less the times it went to the background. */
    private long foreground() {
        // getTimestamp serves as the counter: up by one on foreground and down by one on
        // background.
        return experiments.getTimestamp();
    }

    /**
     * The last activity goes. The tracker waits its 600 ms timer only when the stack shows an activity relaunch;
     * with that method name emptied it backgrounds the app at once, and the idle lets either path finish.
     */
    private static void finish(final ActivityController<Activity> controller) {
        controller.pause().stop().destroy();
        // Idling for 600 ms covers the timer path as well as the immediate one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void activityStartedAfterSetupForegroundsTheAppAndItsLastEndBackgroundsIt() {
        assertEquals(0, foreground());

        // setup() drives the activity through create, start and resume.
        final ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertEquals("app started", 1, foreground());

        finish(first);
        assertEquals("app backgrounded", 0, foreground());

        Robolectric.buildActivity(Activity.class).setup();
        assertEquals("app resumed", 1, foreground());
    }

    @Test
    public void dashboardConnectionStartsAndStopsWithTheApp() {
        assertEquals(State.STOPPED, connection.state);

        final ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertNotEquals(State.STOPPED, connection.state);

        finish(first);
        assertEquals(State.STOPPED, connection.state);

        Robolectric.buildActivity(Activity.class).setup();
        assertNotEquals(State.STOPPED, connection.state);
    }

    @Test
    public void appStaysInForegroundWhileAnotherActivityLives() {
        final ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        final ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // A second live activity does not count the app as started again.
        assertEquals("the second activity does not start the app again", 1, foreground());

        finish(first);
        assertEquals(1, foreground());
        assertNotEquals(State.STOPPED, connection.state);

        finish(second);
        assertEquals(0, foreground());
    }

    @Test
    public void killSwitchKeepsTheLifecycleFromTheExperiments() {
        Apptimize.disable();
        // the disable takes effect on the library's thread
        ApptimizePublicCallsTest.awaitSdkThread();

        final ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        finish(first);
        Robolectric.buildActivity(Activity.class).setup();

        // After disable, the activities never reach the manager: the counter stays 0 and the
        // connection stays stopped.
        assertEquals(0, foreground());
        assertEquals(State.STOPPED, connection.state);
    }

    @Test
    public void hookedActivityMethodsDriveTheTrackerWhereThePlatformHasNoCallbacks() {
        // the route setup takes when the platform gives no lifecycle callbacks; hooks found no methods to hook here
        final ActivityLifecycleManager hooks = new ActivityLifecycleManager(getClass().getClassLoader());
        // Setup used the platform callbacks, so this tracker is registered by hand.
        experiments.registerHandler(new ActivityTracker(hooks, Apptimize.sdkContext, Apptimize.killSwitch));
        final Activity activity = Robolectric.buildActivity(Activity.class).get();

        new ActivityBundleHook(hooks).onHooked(activity, new Object[0]);
        assertEquals(1, foreground());
        // The start hook for the same activity does not count the app a second time.
        new ActivityStartHook(hooks).onHooked(activity, new Object[0]);
        assertEquals(1, foreground());

        new ActivityDestroyHook(hooks).onHooked(activity, new Object[0]);
        // The destroy hook backgrounds the app after the same 600 ms idle as finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, foreground());
    }
}
