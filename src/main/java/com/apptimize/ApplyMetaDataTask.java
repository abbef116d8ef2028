/*
 * Logs a debug message, asks the state sync manager to apply the given metadata and results if
 * they are newer, then runs the completion callback on the same thread. The callback runs only
 * after applyIfNewer returns, so if applyIfNewer throws, the callback is skipped.
 */
package com.apptimize;

import java.util.Set;

class ApplyMetaDataTask extends SdkTask {
    final StateSyncManager stateSyncManager;
    final StateNode metaData;
    final ResultsV3 resultsV3;
    final ExperimentContext metaMetaData;
    final Set variantsForced;
    final Element filterState;
    final SdkTask completionCallback;
    // Strings are stored XOR-encoded with a repeating five-character key.
    private static final char[] DECODE_KEY = {111, 55, 63, 83, 80};
    private static final String logMessage = decode("");

    ApplyMetaDataTask(StateSyncManager stateSyncManager, StateNode metaData, ResultsV3 resultsV3,
                      ExperimentContext metaMetaData,
                      Set variantsForced, Element filterState, SdkTask completionCallback) {
        this.stateSyncManager = stateSyncManager;
        this.metaData = metaData;
        this.resultsV3 = resultsV3;
        this.metaMetaData = metaMetaData;
        this.variantsForced = variantsForced;
        this.filterState = filterState;
        this.completionCallback = completionCallback;
    }

    /**
     * Each char is XORed with the key char at index i modulo the key length, so index 5 reuses the
     * first key char. Interning returns the canonical shared instance of the result.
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
        AppLogger.logDebug(StateSyncManager.logTag, logMessage);

        stateSyncManager.applyIfNewer(metaData, resultsV3, metaMetaData, variantsForced, filterState);

        completionCallback.run();
    }
}
