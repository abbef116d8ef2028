/*
 * Records a trace label through CallTracer, then calls onEnrolledInTest on the single listener
 * with the test info captured at construction.
 */
package com.apptimize;

class NotifyEnrollmentTask extends SdkTask {
    final ExperimentManager experimentManager;
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final ApptimizeTestInfo testInfo;
    // Strings are stored XOR-encoded with a repeating five-character key.
    private static final char[] DECODE_KEY = {71, 35, 21, 114, 35};
    private static final String traceLabel = decode("");

    NotifyEnrollmentTask(ExperimentManager experimentManager, Apptimize.OnTestEnrollmentChangedListener listener,
                         ApptimizeTestInfo testInfo) {
        this.experimentManager = experimentManager;
        this.listener = listener;
        this.testInfo = testInfo;
    }

    /**
     * XORs each char with the key char at index i modulo the key length and interns the result.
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
        CallTracer.trace(traceLabel);
        // Any exception thrown by the listener propagates out of run.
        this.listener.onEnrolledInTest(this.testInfo);
    }
}
