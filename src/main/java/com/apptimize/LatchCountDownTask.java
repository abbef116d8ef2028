/*
 * Counts the latch down once while holding the event queue's selfRef lock, so the release is
 * ordered with other code that synchronizes on that object.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class LatchCountDownTask extends SdkTask {

    final EventQueue eventQueue;
    final CountDownLatch latch;

    LatchCountDownTask(EventQueue eventQueue, CountDownLatch latch) {
        this.eventQueue = eventQueue;
        this.latch = latch;
    }

    @Override
    public void run() {
        synchronized (eventQueue.selfRef) {
            latch.countDown();
        }
    }

}
