package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApptimizeSetupTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs a task on the SDK thread after everything queued before it; returns that thread's name. */
    private static String onSdkThread(final Runnable check) {
        final AtomicReference<String> thread = new AtomicReference<>();
        TaskDispatcher.postWithTimeout(new SdkTask() {
            @Override
            public void run() {
                thread.set(Thread.currentThread().getName());
                check.run();
            }
        }, 1);
        // Null if the task had not run when postWithTimeout returned.
        return thread.get();
    }

    @Test
    public void setupWithoutOptionsStartsTheSdkThreadAndReadsTheKillSwitch() {
        // With no options, setup runs in the background (LogMode.ASYNC below).
        Apptimize.setup(context, "app-key");
        // a call made at once takes effect once setup has run
        Apptimize.setUserAttribute("plan", "gold");

        final AtomicReference<ConfigManager> killSwitch = new AtomicReference<>();
        // Read on the SDK thread, after setup's own task has run there.
        final String thread = onSdkThread(() -> killSwitch.set(Apptimize.killSwitch));
        assertEquals("gold", Apptimize.core.getValuesFor(EventTarget.USER).get("plan"));

        assertEquals(TaskDispatcher.class.getSimpleName(), thread);
        assertNotNull(killSwitch.get());
        assertTrue(killSwitch.get().isEnabled());
        assertEquals(LogMode.ASYNC, TaskDispatcher.mode);
    }

    @Test
    public void variablesBeforeSetupGiveTheirDefaults() {
        // With these static fields null, the library is as it is before setup; every other test
        // calls setup first.
        Apptimize.core = null;
        Apptimize.killSwitch = null;
        assertEquals(3, Apptimize.getInteger("retries", 3));
        assertEquals("Hi", ApptimizeVar.createString("greeting", "Hi").value());
    }

    @Test
    public void setupInForegroundHasBuiltTheLibraryWhenItReturns() {
        Apptimize.setup(context, "app-key", new ApptimizeOptions().setSetupInBackground(false));

        // A foreground setup switches the dispatcher to LogMode.SYNC.
        assertEquals(LogMode.SYNC, TaskDispatcher.mode);
        assertNotNull(Apptimize.killSwitch);
        assertFalse(Apptimize.killSwitch.isPaused());
    }

    @Test
    public void metadataWaitEndsWhenTheFirstPollIsDone() throws Exception {
        final long start = System.currentTimeMillis();
        Apptimize.setup(context, "app-key", new ApptimizeOptions().setUpdateMetaDataTimeout(20000L));

        final AtomicLong ranAfter = new AtomicLong();
        onSdkThread(() -> ranAfter.set(System.currentTimeMillis() - start));

        // the poll ran at once and, with no key in the empty properties, made no request: the wait ends without its timeout
        assertTrue(ranAfter.get() < 20000);
        assertEquals(0, Apptimize.metadataLoaded.getCount());
        assertNotNull(Apptimize.core);

        // a poll ends its load even though the loader's bus lookup (by emptied name) found nothing to tell
        final Field loader = SyncManager.class.getDeclaredField("metadataLoader");
        // The loader field is private, hence reflection. The check passes if the run throws
        // nothing.
        loader.setAccessible(true);
        new EnvironmentCheckTask((MetadataLoader) loader.get(Apptimize.core.getStore()), Apptimize.sdkContext).run();
    }

    @Test
    public void disableTurnsTheKillSwitchOffAndStopsThePollAndTheDashboardConnection() {
        // a disable made right after a background setup takes effect once setup has run
        Apptimize.setup(context, "app-key");
        Apptimize.disable();
        // Wait until the queued setup and disable have run.
        onSdkThread(() -> { });
        assertTrue(Apptimize.killSwitch.isPaused());

        Apptimize.setup(context, "app-key", new ApptimizeOptions().setSetupInBackground(false));
        // the app in the foreground opens the dashboard connection
        Robolectric.buildActivity(Activity.class).setup();
        final StateMachine connection = Apptimize.core.getStore().transport;
        assertNotEquals(State.STOPPED, connection.state);

        Apptimize.disable();
        // First wait: the disable itself has run.
        onSdkThread(() -> { });
        // the parts stop in a task that the disable queues after it
        onSdkThread(() -> { });

        assertTrue(Apptimize.killSwitch.isPaused());
        assertFalse(Apptimize.killSwitch.isEnabled());
        assertEquals(State.STOPPED, connection.state);
        // the metadata poll's next run asks nothing, not even whether the device is online
        final AtomicBoolean asked = new AtomicBoolean();
        Apptimize.sdkContext.setConnectivity(new NetworkState(context) {
            @Override
            boolean isConnected() {
                asked.set(true);
                return false;
            }
        });
        // A null loader is enough, since a disabled poll returns before using anything.
        new EnvironmentCheckTask(null, Apptimize.sdkContext).run();
        assertFalse(asked.get());
    }
}
