/*
 * Serves as a dispatcher thread's body. It records the thread id, marks the dispatcher as running,
 * releases the latch, then enters the dispatcher's loop on this thread.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class ThreadStartTask extends SdkTask {

    final TaskDispatcher taskDispatcher;
    final CountDownLatch threadConditionLatch;

    ThreadStartTask(TaskDispatcher taskDispatcher, CountDownLatch threadConditionLatch) {
        this.taskDispatcher = taskDispatcher;
        this.threadConditionLatch = threadConditionLatch;
    }

    @Override
    public void run() {
        long threadId = Thread.currentThread().getId();
        taskDispatcher.activeThreadId = threadId;
        taskDispatcher.running = true;
        // The latch opens after the id and running flag are set, so a thread returning from await
        // sees both; runLoop then keeps this thread busy.
        threadConditionLatch.countDown();
        taskDispatcher.runLoop();
    }

}
