/*
 * Each write, once open() has been called, stores "level/tag: msg" plus a newline and the stack
 * trace when a throwable is given; both methods lock the class.
 */
package com.apptimize;

import java.util.ArrayDeque;

/**
 * Keeps the library's recent log lines once the editor connection opens it.
 */
public class LogSink {
    private static final int MAX_LINES = 200;

    private static final ArrayDeque<String> lines = new ArrayDeque<>();
    private static boolean open;

    public static synchronized void open() {
        open = true;
    }

    public static synchronized void write(String level, String tag, String msg, Throwable t) {
        if (!open) {
            return;
        }
        // When the deque holds 200 lines, the oldest is removed first, so its size never exceeds
        // MAX_LINES.
        if (lines.size() == MAX_LINES) {
            lines.removeFirst();
        }
        lines.addLast(level + "/" + tag + ": " + msg + (t == null ? "" : "\n" + AppLogger.getStackTraceString(t)));
    }
}
