package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        return thread.get();
    }

    @Test
    public void setupWithoutOptionsStartsTheSdkThreadAndReadsTheKillSwitch() {
        Apptimize.setup(context, "app-key");

        final AtomicReference<ConfigManager> killSwitch = new AtomicReference<>();
        final String thread = onSdkThread(() -> killSwitch.set(Apptimize.z));

        assertEquals(TaskDispatcher.class.getSimpleName(), thread);
        assertNotNull(killSwitch.get());
        assertTrue(killSwitch.get().isEnabled());
        assertEquals(LogMode.ASYNC, TaskDispatcher.mode);
    }

    @Test
    public void setupInForegroundHasBuiltTheLibraryWhenItReturns() {
        Apptimize.setup(context, "app-key", new ApptimizeOptions().setSetupInBackground(false));

        assertEquals(LogMode.SYNC, TaskDispatcher.mode);
        assertNotNull(Apptimize.z);
        assertFalse(Apptimize.z.isPaused());
    }

    @Test
    public void metadataWaitEndsWhenTheFirstPollIsDone() {
        final long start = System.currentTimeMillis();
        Apptimize.setup(context, "app-key", new ApptimizeOptions().setUpdateMetaDataTimeout(20000L));

        final AtomicLong ranAfter = new AtomicLong();
        onSdkThread(() -> ranAfter.set(System.currentTimeMillis() - start));

        // the poll ran at once and, with no key in the empty properties, made no request: the wait ends without its timeout
        assertTrue(ranAfter.get() < 20000);
        assertEquals(0, Apptimize.metadataLoaded.getCount());
        assertNotNull(Apptimize.g);
    }

    @Test
    public void disableTurnsTheKillSwitchOff() {
        Apptimize.setup(context, "app-key", new ApptimizeOptions().setSetupInBackground(false));

        Apptimize.disable();

        assertTrue(Apptimize.z.isPaused());
        assertFalse(Apptimize.z.isEnabled());
    }
}
