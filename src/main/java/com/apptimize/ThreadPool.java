package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The library's shared executors.
 */
class ThreadPool {

    static final ExecutorService backgroundExecutor = Executors.newCachedThreadPool();
}
