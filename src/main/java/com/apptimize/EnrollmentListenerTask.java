/*
 * Installs the enrollment listener carried by its call object. When run, it first passes a verbose
 * log message to the kill switch and stops if the kill switch returns true. Otherwise it hands the
 * listener to the core when one exists, and it stores the listener in the static
 * enrollmentListener field whether or not a core exists, so the listener is kept even before a
 * core is created.
 */
package com.apptimize;

class EnrollmentListenerTask extends SdkTask {
    /**
     * Message text built by the static initializer and passed to the kill switch in run.
     */
    private static final String b;
    final EnrollmentListenerCall call;

    static {
        // Decodes the obfuscated string constant.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // A one-character string is xored once before the bounds check.
        boolean xorFirst = length == 1;
        while (xorFirst || index < length) {
            int key;
            // Each character is xored with a key picked by its position modulo 5, so the five keys
            // repeat in a cycle along the string.
            switch (index % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
            xorFirst = false;
        }
        b = new String(chars).intern();
    }

    EnrollmentListenerTask(EnrollmentListenerCall call) {
        this.call = call;
    }

    @Override
    public void run() {
        // Returning here skips both the core update and the stored listener, leaving the previous
        // listener in place.
        if (Apptimize.killSwitch != null && Apptimize.killSwitch.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, b)) {
            return;
        }
        if (Apptimize.core != null) {
            Apptimize.core.setEnrollmentListener(this.call.listener);
        }
        Apptimize.enrollmentListener = this.call.listener;
    }
}
