/*
 * Logs the enroller key after a prefix, then asks the API client to fetch metadata for that key
 * and GUID, passing an EnrollmentCallback that wraps this task. It reads all of its inputs through
 * the EnrollmentSubmitTask that created it.
 */
package com.apptimize;

class EnrollTask extends SdkTask {
    final EnrollmentSubmitTask enrollmentSubmitTask;
    // Strings are stored XOR-encoded with a repeating five-character key.
    private static final char[] DECODE_KEY = {55, 58, 74, 74, 37};
    private static final String enrollmentPrefix = decode("");

    EnrollTask(EnrollmentSubmitTask enrollmentSubmitTask) {
        this.enrollmentSubmitTask = enrollmentSubmitTask;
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
        AppLogger.logDebug(Enroller.TAG, enrollmentPrefix + this.enrollmentSubmitTask.enroller.key);
        this.enrollmentSubmitTask.apiClient.fetchMetadata(this.enrollmentSubmitTask.enroller.key, this.enrollmentSubmitTask.guid,
                new EnrollmentCallback(this));
    }
}
