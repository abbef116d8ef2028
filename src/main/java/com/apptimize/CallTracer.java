/*
 * Writes debug trace lines to one appending file, each starting with the time in milliseconds and
 * the thread name. Nesting depth is counted per thread id in records: enter raises it before
 * writing and end lowers it after, so both lines of one call show the same number. Writes lock on
 * the writer, and a write made while dirty is unset posts one delayed flush to the main thread.
 */
package com.apptimize;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Debug call tracer. While one is {@link #current}, each traced task's start and end (with the thread's nesting
 * depth) and each {@link #trace} line go to a file in the app's files folder, flushed a moment after a write.
 */
class CallTracer {
    static final String TAG = CallTracer.class.getSimpleName();
    static final int maxEntries = 50;
    private static final long FLUSH_DELAY_MS = 1000;
    private static final String FILE_NAME = "sdk-trace.txt";

    // When positive, SyncThread samples the threads into the trace at this interval (ms).
    static int sampleInterval = 0;

    static CallTracer current;

    Writer writer;
    boolean dirty;
    private final NodeCache records = new NodeCache(this);
    private final Handler handler = new Handler(Looper.getMainLooper());

    private CallTracer(Writer writer) {
        this.writer = writer;
    }

    static CallTracer create(Context context) {
        try {
            // Opened in append mode, so traces of earlier runs stay in the file; on failure this
            // logs and returns null.
            return new CallTracer(new FileWriter(new File(context.getFilesDir(), FILE_NAME), true));
        } catch (IOException e) {
            AppLogger.logErrorTaggedWithThrowable(TAG, "cannot open the trace file", e);
            return null;
        }
    }

    static void trace(String line) {
        CallTracer tracer = current;
        if (tracer != null) {
            tracer.write(line);
        }
    }

    void enterSync(Runnable task) {
        enter("sync ", task);
    }

    void enterMain(Runnable task) {
        enter("main ", task);
    }

    void begin(Object task) {
        enter("run ", task);
    }

    private void enter(String kind, Object task) {
        long threadId = Thread.currentThread().getId();
        int depth;
        synchronized (records) {
            CallRecord record = records.get(threadId);
            if (record == null) {
                record = new CallRecord();
                records.put(threadId, record);
            }
            // Pre-increment: the first open call on a thread writes depth 1, and a call nested
            // inside it writes 2.
            depth = ++record.activeCount;
        }
        write(kind + depth + " " + task.getClass().getName());
    }

    void end() {
        int depth;
        synchronized (records) {
            // Post-decrement reads the depth before lowering it, so a call that began as "run 2"
            // ends as "end 2" and leaves the count at 1.
            depth = records.get(Thread.currentThread().getId()).activeCount--;
        }
        write("end " + depth);
    }

    private void write(String line) {
        synchronized (writer) {
            try {
                writer.write(System.currentTimeMillis() + " " + Thread.currentThread().getName() + " " + line + "\n");
            } catch (IOException e) {
                AppLogger.logErrorTaggedWithThrowable(TAG, "cannot write the trace file", e);
                // Returns before scheduling a flush, so a failed write never posts one.
                return;
            }
            if (!dirty) {
                dirty = true;
                handler.postDelayed(new FlushStreamTask(this), FLUSH_DELAY_MS);
            }
        }
    }
}
