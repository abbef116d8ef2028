package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppLoggerTest {

    private final List<String> ran = Collections.synchronizedList(new ArrayList<String>());

    /** Records the thread it ran on under its name; counts the latch down. */
    private class Probe extends SdkTask {
        final String name;
        final CountDownLatch latch;

        Probe(String name, CountDownLatch latch) {
            this.name = name;
            this.latch = latch;
        }

        @Override
        public void run() {
            ran.add(name + "@" + Thread.currentThread().getName());
            latch.countDown();
        }
    }

    private static class Boom extends SdkTask {
        final RuntimeException error = new IllegalStateException("boom");

        @Override
        public void run() {
            throw error;
        }
    }

    @After
    public void restore() {
        AppLogger.setMinLevel(ApptimizeOptions.LogLevel.VERBOSE);
    }

    private static boolean loggedWith(Throwable t) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.throwable == t && item.type == Log.ERROR) {
                return true;
            }
        }
        return false;
    }

    private static List<String> logged() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void serialExecutorRunsTasksInOrderAndSurvivesAThrow() throws Exception {
        SerialExecutor executor = new SerialExecutor(Executors.newSingleThreadExecutor());
        CountDownLatch latch = new CountDownLatch(2);
        Boom boom = new Boom();
        executor.execute(new Probe("a", latch));
        executor.execute(boom);
        executor.execute(new SdkTask() {
            @Override
            public void run() {
                ran.add(executor.runningThread == Thread.currentThread() ? "tracked" : "untracked");
                latch.countDown();
            }
        });

        assertTrue(latch.await(5, TimeUnit.SECONDS));
        assertEquals(2, ran.size());
        assertTrue(ran.get(0).startsWith("a@"));
        assertEquals("tracked", ran.get(1));
        assertTrue(loggedWith(boom.error));
    }

    @Test
    public void aLevelFiltersLowerMessages() {
        AppLogger.setMinLevel(ApptimizeOptions.LogLevel.WARNING);
        AppLogger.logInfoTagged("T", "info line");
        AppLogger.logWarningTagged("T", "warning line");
        AppLogger.logErrorTagged("T", "error line");
        // a release build keeps only the tagged lines
        AppLogger.logError("T", "untagged line");

        List<String> messages = logged();
        assertTrue(messages.contains("warning line"));
        assertTrue(messages.contains("error line"));
        assertFalse(messages.contains("info line"));
        assertFalse(messages.contains("untagged line"));
    }
}
