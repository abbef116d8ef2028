/*
 * Supplies the Messenger held by Apptimize's core. A missing one is logged as an error under
 * ApptimizeService.TAG and still returned, as null. The service passed to the constructor is kept
 * in a field.
 */
package com.apptimize;

import android.os.Messenger;

class MessengerLazyValue extends LazyValue<Messenger> {

    final ApptimizeService service;
    private static final String logMessage = decode("");

    MessengerLazyValue(ApptimizeService service)
    {
        super();
        this.service = service;
    }

    @Override
    public Messenger compute() {

        // A null Messenger is not replaced, so callers of compute must handle null.
        Messenger result = Apptimize.getCore().getMessenger();
        if (result == null) {
            AppLogger.logError(ApptimizeService.TAG, logMessage);
        }

        return result;
    }

    // Strings are stored XOR-masked with a repeating five-value key
    private static String decode(String encoded) {
        // The mask is chosen by index modulo 5, and the decoded text is interned, so logMessage is
        // one shared instance.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 11;
                    break;
                case 1:
                    mask = 33;
                    break;
                case 2:
                    mask = 29;
                    break;
                case 3:
                    mask = 105;
                    break;
                default:
                    mask = 35;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }

        return new String(chars).intern();
    }

}
