package com.apptimize;

import android.os.Looper;

import java.util.Map;

/**
 * Hang watchdog: its {@link SyncThread} pings the main thread and the SDK thread each interval and, when one of
 * them has not answered, records a {@link EventType#SYNC_REPORT} event with the threads' stacks.
 */
class SyncMonitor {
    static final String TAG = SyncMonitor.class.getSimpleName();

    final EventRecorder eventRecorder;
    private final SyncThread thread;

    /**
     * The interval is passed to SyncThread, the pinging thread, as is.
     */
    SyncMonitor(EventRecorder eventRecorder, int intervalMillis) {
        this.eventRecorder = eventRecorder;
        this.thread = new SyncThread(this, intervalMillis);
        // A daemon thread does not keep the process alive once the app's own threads end.
        this.thread.setDaemon(true);
    }

    void start() {
        thread.start();
    }

    static TraceInfo dumpThreads(ThreadFilter filter) {
        // The main thread is found through the main looper, not by its name.
        Thread mainThread = Looper.getMainLooper().getThread();
        // The SDK thread is known only by its name, so a thread renamed away from this goes to the
        // details.
        String sdkThreadName = TaskDispatcher.class.getSimpleName();
        StringBuilder summary = new StringBuilder();
        StringBuilder details = new StringBuilder();
        // This is a snapshot: threads that start after it are not in the dump.
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            if (!filter.include(thread)) {
                continue;
            }
            StringBuilder out = thread == mainThread || sdkThreadName.equals(thread.getName()) ? summary : details;
            out.append(thread.getName()).append(" (").append(thread.getState()).append(")\n");
            for (StackTraceElement element : entry.getValue()) {
                out.append("    at ").append(element).append('\n');
            }
        }
        return new TraceInfo(summary.toString(), details.toString());
    }
}
