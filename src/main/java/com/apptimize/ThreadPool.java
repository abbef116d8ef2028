package com.apptimize;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The library's shared executors.
 */
class ThreadPool {

    // background work that needs no order: main-thread posts made without a main looper, and tasks sent with DEFAULT
    static final ExecutorService backgroundExecutor = Executors.newCachedThreadPool();

    /**
     * The same pool as backgroundExecutor under a second name, not a pool of its own.
     */
    static final ExecutorService DEFAULT = backgroundExecutor;

    // the thread under the serial event queue
    static final Executor eventExecutor = Executors.newSingleThreadExecutor();

    // the thread that notifies listeners
    static final ExecutorService listenerExecutor = Executors.newSingleThreadExecutor();
}
