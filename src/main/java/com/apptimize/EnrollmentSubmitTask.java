/*
 * Holds the enroller, API client and GUID for one enrollment request. When run, it schedules an
 * EnrollTask through SafeRunner under the enroller tag and a label, so the metadata fetch starts
 * only when that EnrollTask runs.
 */
package com.apptimize;

class EnrollmentSubmitTask extends SdkTask {
    final Enroller enroller;
    final HttpRequester apiClient;
    final String guid;
    // Strings are stored XOR-encoded with a repeating five-character key.
    private static final char[] DECODE_KEY = {40, 34, 92, 2, 31};
    private static final String threadName = decode("");

    EnrollmentSubmitTask(Enroller enroller, HttpRequester apiClient, String guid) {
        this.enroller = enroller;
        this.apiClient = apiClient;
        this.guid = guid;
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
        SafeRunner.schedule(Enroller.TAG, new EnrollTask(this), threadName);
    }
}
