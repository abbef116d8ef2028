package com.apptimize;

/**
 * The log tag shared by the classes that log under no tag of their own.
 */
final class LogTags {
    static final String TAG = LogTags.class.getSimpleName();
}
