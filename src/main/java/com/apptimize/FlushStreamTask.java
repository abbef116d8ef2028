/*
 * Flushes the call tracer's writer if there is one, and clears the dirty flag only when the flush
 * succeeds; a failure is logged and the flag stays set.
 */
package com.apptimize;

class FlushStreamTask extends SdkTask {

    final CallTracer callTracer;

    FlushStreamTask(CallTracer callTracer) {
        this.callTracer = callTracer;
    }

    @Override
    public void run() {
        if (callTracer.writer != null) {
            // Locks on the writer object itself, so any code that synchronizes on the same writer
            // cannot interleave with the flush.
            synchronized (callTracer.writer) {
                try {
                    callTracer.writer.flush();
                    callTracer.dirty = false;
                } catch (Exception e) {
                    AppLogger.logErrorTaggedWithThrowable(CallTracer.TAG,logMessage, e);
                }
            }
        }
    }

    private static final String logMessage = "".intern();

}
