/*
 * Runs a watchdog thread. Each round it reads two volatile ping counters, posts one ping task to
 * the main looper and one to the SDK thread, waits the interval, then checks whether either
 * counter changed. If a counter is unchanged, it dumps the threads and records a SYNC_REPORT event
 * through the owner's eventRecorder. Apptimize.controlFlag is read once: when nonzero, only one
 * round runs with a single sleep step. When zero, rounds repeat until an interrupt, an attached
 * debugger or a report ends the loop.
 */
package com.apptimize;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

class SyncThread extends Thread {
    private final Handler mainHandler;
    final SyncMonitor owner;
    private final int intervalMillis;
    /**
     * Volatile so changes made on other threads are visible when this thread compares them against
     * the values it saved before posting.
     */
    volatile int mainThreadPings;
    volatile int sdkThreadPings;
    private final SdkTask mainThreadPing;
    private final SdkTask sdkThreadPing;
    private static final String[] strings;

    // Strings are stored XOR-encoded and decoded once on class load.
    static {
        String[] encoded = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        char[] key = new char[]{79, 8, 78, 94, 21};
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] ^= key[j % key.length];
            }
            strings[i] = new String(chars).intern();
        }
    }

    SyncThread(SyncMonitor owner, int intervalMillis) {
        this.owner = owner;
        // With no main looper the handler is null, and run returns at once without logging
        // anything.
        this.mainHandler = Looper.getMainLooper() != null ? new Handler(Looper.getMainLooper()) : null;
        this.mainThreadPings = 0;
        this.sdkThreadPings = 0;
        this.mainThreadPing = new RefreshPing(this);
        this.sdkThreadPing = new FlushPing(this);
        this.intervalMillis = intervalMillis;
    }

    @Override
    public void run() {
        int flag = Apptimize.controlFlag;
        if (this.mainHandler == null) {
            return;
        }

        AppLogger.logDebugConsole(SyncMonitor.TAG, strings[1]);

        while(!this.isInterrupted()) {
            // These snapshots are taken before posting, so a counter that is still equal after the
            // wait means that ping did not change it.
            int version = this.mainThreadPings;
            int count = this.sdkThreadPings;
            AppLogger.logDebugConsole(SyncMonitor.TAG, strings[7]);
            this.mainHandler.post(this.mainThreadPing);
            TaskDispatcher.postToSdkThread(this.sdkThreadPing);
            int remaining = this.intervalMillis;
            // The step is the tracer's sampleInterval when a tracer is active and that interval is
            // positive, otherwise the whole interval. With an interval of 5000 and a step of 1500,
            // remaining runs 5000, 3500, 2000, 500, -1000, giving four sleeps totalling 6000.
            int step = CallTracer.current != null?(CallTracer.sampleInterval > 0?CallTracer.sampleInterval:this.intervalMillis):this.intervalMillis;

            // Wait out the interval, in steps of the tracer's sample interval while one is set.
            while(remaining > 0 && !this.isInterrupted()) {
                try {
                    Thread.sleep((long)step);
                } catch (InterruptedException e) {
                    // Sleeping clears the interrupt flag, so it is set again here for the
                    // isInterrupted checks in both loops to see.
                    this.interrupt();
                    if(flag == 0) {
                        break;
                    }
                }

                // While sampling is on, a thread dump is traced after every step, not only when a
                // stall is found.
                if(CallTracer.current != null && CallTracer.sampleInterval > 0) {
                    TraceInfo trace = SyncMonitor.dumpThreads(new TraceSnapshot(this));
                    CallTracer.trace(trace.summary + "" + trace.details);
                }

                remaining -= step;
                if(flag != 0) {
                    break;
                }
            }

            // With flag zero, an attached debugger ends the watchdog, because pauses at
            // breakpoints would otherwise look like stalls.
            if(this.isInterrupted() || Debug.isDebuggerConnected() && flag == 0) {
                break;
            }

            AppLogger.logDebugConsole(SyncMonitor.TAG, strings[9] + this.mainThreadPings + strings[0] + version);
            AppLogger.logDebugConsole(SyncMonitor.TAG, strings[8] + this.sdkThreadPings + strings[14] + count);

            // Report when either counter is unchanged since the tasks were posted.
            if(this.mainThreadPings == version || this.sdkThreadPings == count) {
                TraceInfo info = SyncMonitor.dumpThreads(new ReportSnapshot(this));
                String reason;
                // If the SDK counter is stuck and flag is zero, strings[4] is the reason;
                // otherwise the reason depends on whether the dump summary contains strings[5].
                if(this.sdkThreadPings == count && flag == 0) {
                    reason = strings[4];
                } else {
                    reason = info.summary.contains(strings[5]) ? strings[11] : strings[13];
                }

                String reportText = info.summary + "" + info.details;
                this.owner.eventRecorder.recordEvent(EventType.SYNC_REPORT, new SyncReport(this, reason, reportText));
                AppLogger.logDebugConsole(SyncMonitor.TAG, strings[2] + reason);
                AppLogger.logDebugConsole(SyncMonitor.TAG, strings[6] + reportText);
                AppLogger.logDebugConsole(SyncMonitor.TAG, strings[10] + info.summary);
                AppLogger.logDebugConsole(SyncMonitor.TAG, strings[3] + info.details);
                // With flag zero, the first report ends the thread, so at most one report is
                // recorded per run.
                if(flag == 0) {
                    break;
                }
            }

            if(flag != 0) {
                break;
            }
        }

        AppLogger.logDebugConsole(SyncMonitor.TAG, strings[12]);
    }
}
