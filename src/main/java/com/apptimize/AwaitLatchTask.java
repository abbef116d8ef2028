/*
 * Makes sure the event queue has its handler, then blocks the running thread until the latch opens
 * or one second passes.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class AwaitLatchTask extends SdkTask {

    final EventQueue eventQueue;
    final CountDownLatch latch;

    AwaitLatchTask(EventQueue eventQueue, CountDownLatch latch) {
        this.eventQueue = eventQueue;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            eventQueue.ensureHandler();
            // The await result is ignored, so a timeout and a release both just end the task.
            latch.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again after the await cleared it, so code further up can
            // still see it.
            Thread.currentThread().interrupt();
        }

    }

}
