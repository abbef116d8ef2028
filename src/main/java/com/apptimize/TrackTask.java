/*
 * Forwards a tracked event from its call object to the core. It first passes a verbose log message
 * to the kill switch and stops if the kill switch returns true. It logs a warning and does nothing
 * when no core exists or the event name is null. Otherwise it calls the name-only track when the
 * value is null and the two-argument track when a value is present.
 */
package com.apptimize;

class TrackTask extends SdkTask {
    /**
     * Three messages: b[0] goes to the kill switch, while b[2] and b[1] are the warnings for a
     * missing core and a null event name.
     */
    private static final String[] b;
    final TrackCall call;

    static {
        // Decodes the obfuscated string table.
        String[] strings = new String[3];
        for (int slot = 0; slot < strings.length; slot++) {
            char[] chars = "".toCharArray();
            int length = chars.length;
            int index = 0;
            // A one-character string is xored once before the bounds check.
            boolean xorFirst = length == 1;
            while (xorFirst || index < length) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 48;
                        break;
                    case 1:
                        key = 22;
                        break;
                    case 2:
                        key = 21;
                        break;
                    case 3:
                        key = 16;
                        break;
                    default:
                        key = 90;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
                xorFirst = false;
            }
            strings[slot] = new String(chars).intern();
        }
        b = strings;
    }

    TrackTask(TrackCall call) {
        this.call = call;
    }

    @Override
    public void run() {
        if (Apptimize.killSwitch != null && Apptimize.killSwitch.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, b[0])) {
            return;
        }
        // The core is checked first, so a missing core is the warning logged even when the event
        // name is also null.
        if (Apptimize.core == null) {
            AppLogger.logWarning(Apptimize.TAG, b[2]);
        } else if (this.call.eventName == null) {
            AppLogger.logWarning(Apptimize.TAG, b[1]);
        } else if (this.call.value == null) {
            Apptimize.core.track(this.call.eventName);
        } else {
            Apptimize.core.track(this.call.eventName, this.call.value);
        }
    }
}
