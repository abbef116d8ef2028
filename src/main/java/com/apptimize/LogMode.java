package com.apptimize;

/**
 * Where {@link TaskDispatcher} runs the public calls' tasks.
 */
public enum LogMode {
    ASYNC,
    SYNC,
    MAIN_THREAD
}
