/*
 * Checks how TaskDispatcher runs SdkTask work in each mode: queued in order on its own SDK thread,
 * run inline on the caller, or handed to the Android main looper, plus a main-thread wait that
 * must still serve main-thread work posted by the task it waits on. Probe tasks append
 * "name@thread" to the shared ran list and count down a latch, so a test waits on the latch and
 * then compares where and in what order tasks ran. Boom tasks throw a kept exception that tests
 * look for in Robolectric's captured log, for TaskDispatcher and for SerialExecutor. A last test
 * covers AppLogger's level filter.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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
public class TaskDispatcherTest {

    /**
     * Synchronized because probes append from the SDK thread, the main looper or an executor
     * thread while the test thread reads the list.
     */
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

    /**
     * Keeps the exception it throws in a field so a test can find that same instance in the log.
     */
    private static class Boom extends SdkTask {
        final RuntimeException error = new IllegalStateException("boom");

        @Override
        public void run() {
            throw error;
        }
    }

    @After
    public void restore() {
        // mode and the minimum log level are static, so without this reset one test's setting
        // would carry into the tests that run after it.
        TaskDispatcher.mode = LogMode.ASYNC;
        AppLogger.setMinLevel(ApptimizeOptions.LogLevel.VERBOSE);
    }

    /**
     * Matches by identity: only an ERROR entry carrying this exact throwable counts, not an equal
     * but different exception.
     */
    private static boolean loggedWith(Throwable t) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.throwable == t && item.type == Log.ERROR) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void asyncTasksRunInOrderOnTheSdkThread() throws Exception {
        TaskDispatcher.setMode(true);
        CountDownLatch latch = new CountDownLatch(3);
        TaskDispatcher.postToSdkThread(new Probe("a", latch));
        TaskDispatcher.postToSdkThread(new Probe("b", latch));
        TaskDispatcher.postToSdkThread(new Probe("c", latch));

        assertTrue(latch.await(5, TimeUnit.SECONDS));
        // The SDK thread is expected to carry the dispatcher class's simple name, so the entries
        // read a@TaskDispatcher, b@TaskDispatcher, c@TaskDispatcher in posting order.
        String sdkThread = TaskDispatcher.class.getSimpleName();
        assertEquals(List.of("a@" + sdkThread, "b@" + sdkThread, "c@" + sdkThread), ran);
    }

    @Test
    public void syncModeRunsTheTaskOnTheCallerBeforeReturning() {
        TaskDispatcher.setMode(false);
        // No latch wait follows, so the assertion below passes only if execute ran the task on
        // this thread before returning.
        TaskDispatcher.execute(new Probe("a", new CountDownLatch(1)));

        assertEquals(List.of("a@" + Thread.currentThread().getName()), ran);
    }

    @Test
    public void mainThreadModeHandsABackgroundCallToTheMainThread() throws Exception {
        TaskDispatcher.mode = LogMode.MAIN_THREAD;
        CountDownLatch latch = new CountDownLatch(1);
        // execute is called from a separate thread so the call counts as a background one; that
        // thread blocks until the main looper has run the task.
        Thread caller = new Thread(() -> TaskDispatcher.execute(new Probe("a", latch)), "caller");
        caller.start();

        // the caller waits until the main looper has run the task
        while (latch.getCount() > 0 && caller.isAlive()) {
            // idle runs queued main-looper work on this test thread, which holds Robolectric's
            // main looper, so the probe records this thread's name; the loop also ends if the
            // caller dies, and join bounds the final wait.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        caller.join(5000);
        assertFalse(caller.isAlive());
        assertEquals(List.of("a@" + Thread.currentThread().getName()), ran);
    }

    @Test
    public void aMainThreadWaitStillServesMainThreadWorkOfTheSdkTask() {
        // setup's path when it is not run in the background: the main thread waits for the SDK thread's task,
        // which itself needs the main thread
        CountDownLatch inner = new CountDownLatch(1);
        SdkTask outer = new SdkTask() {
            @Override
            public void run() {
                ran.add("outer");
                TaskDispatcher.dispatch(new Probe("inner", inner));
            }
        };

        // postWithTimeout must not return before both tasks have run, since the list is checked
        // right after; 3 is passed as its wait limit.
        TaskDispatcher.postWithTimeout(outer, 3);

        assertEquals(List.of("outer", "inner@" + Thread.currentThread().getName()), ran);
    }

    @Test
    public void aThrowingTaskIsLoggedAndTheSdkThreadLivesOn() throws Exception {
        Boom boom = new Boom();
        CountDownLatch latch = new CountDownLatch(1);
        TaskDispatcher.postToSdkThread(boom);
        // The task posted after the throwing one finishing is what shows the SDK thread kept
        // running.
        TaskDispatcher.postToSdkThread(new Probe("after", latch));

        assertTrue(latch.await(5, TimeUnit.SECONDS));
        assertTrue(loggedWith(boom.error));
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
        // The latch counts two because Boom never counts down; only the first probe and the last
        // task do.
        CountDownLatch latch = new CountDownLatch(2);
        Boom boom = new Boom();
        executor.execute(new Probe("a", latch));
        executor.execute(boom);
        executor.execute(new SdkTask() {
            @Override
            public void run() {
                // Records whether runningThread points at the thread running this task, so it
                // shows the executor still tracks its worker after Boom threw.
                ran.add(executor.runningThread == Thread.currentThread() ? "tracked" : "untracked");
                latch.countDown();
            }
        });

        assertTrue(latch.await(5, TimeUnit.SECONDS));
        // Boom adds no entry, and the first entry's thread name comes from the pool, so only its
        // prefix is checked.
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

        // Matched by message text only; the untagged line must be absent even though its error
        // level clears the WARNING floor.
        List<String> messages = logged();
        assertTrue(messages.contains("warning line"));
        assertTrue(messages.contains("error line"));
        assertFalse(messages.contains("info line"));
        assertFalse(messages.contains("untagged line"));
    }
}
