/*
 * Starts a background thread that prepares an Android Looper and then runs its message loop, and
 * hands the thread back only once that Looper exists. The creating thread waits on a one-shot
 * latch that run counts down after storing the Looper. Because the value is stored before the
 * count-down, the caller sees it after the wait.
 */
package com.apptimize;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * A thread with its own Looper.
 * {@link #startAndAwaitLooper()} returns after the Looper has been prepared.
 */
public class LooperThread extends Thread {
    private static final String TAG = LooperThread.class.getSimpleName();

    private final CountDownLatch ready = new CountDownLatch(1);
    private Looper looper;

    public static LooperThread startAndAwaitLooper() {
        LooperThread job = new LooperThread();
        job.awaitStart();
        return job;
    }

    private LooperThread() {
        super(strings[0]);
    }

    public Looper getLooper() {
        return looper;
    }

    private void awaitStart() {
        start();
        boolean interrupted = false;
        // Loops until the latch opens, so an interrupt cannot make the caller return before the
        // Looper is stored.
        while (ready.getCount() > 0) {
            try {
                ready.await();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        // The interrupt is swallowed during the wait and raised again afterwards, so the caller
        // still sees it.
        if (interrupted) {
            Thread.currentThread().interrupt();
        }

        AppLogger.logDebug(TAG, strings[1] + looper);
    }

    @Override
    public void run() {
        Looper.prepare();
        looper = Looper.myLooper();
        // Counting down after the assignment is what makes getLooper non-null for the waiting
        // caller; loop then blocks this thread while it handles messages.
        ready.countDown();
        Looper.loop();
    }

    private static final String[] strings;

    static {
        strings = new String[] {decode(""), decode("")};
    }

    // XORs each character with a repeating five-value key.
    private static String decode(String value) {
        final char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
