/*
 * Records a trace label through CallTracer, then calls onExperimentsProcessed on the listeners in
 * the list's iteration order.
 */
package com.apptimize;

import java.util.List;

class NotifyExperimentsProcessedTask extends SdkTask {
    final ExperimentManager experimentManager;
    final List processedListeners;
    // Strings are stored XOR-encoded with a repeating five-character key.
    private static final char[] DECODE_KEY = {9, 107, 28, 19, 114};
    private static final String traceLabel = decode("");

    NotifyExperimentsProcessedTask(ExperimentManager experimentManager, List processedListeners) {
        this.experimentManager = experimentManager;
        this.processedListeners = processedListeners;
    }

    /**
     * XORs each char with the key char at index i modulo five and interns the result.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= DECODE_KEY[i % DECODE_KEY.length];
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        int flags = Flags.bits;
        CallTracer.trace(traceLabel);
        // The raw list is cast to the listener type, so a non-listener element fails with
        // ClassCastException when reached, after the earlier listeners were already notified.
        for (Apptimize.OnExperimentsProcessedListener processedListener : (List<Apptimize.OnExperimentsProcessedListener>) processedListeners) {
            processedListener.onExperimentsProcessed();
            if (flags != 0) {
                return;
            }
        }
    }
}
