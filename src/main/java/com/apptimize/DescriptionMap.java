/*
 * A HashMap that starts with one entry mapping a decoded key to the description string, and keeps
 * the recorder and the description as fields. Callers can add further entries as with any HashMap.
 */
package com.apptimize;

import java.util.HashMap;

class DescriptionMap extends HashMap<String, Object> {
    final String desc;
    final EventRecorder eventRecorder;
    
    DescriptionMap(EventRecorder recorder, String desc) {
        super();
        this.eventRecorder = recorder;
        this.desc = desc;
        this.put(descKey, this.desc);
    }

    /**
     * Decoded once during class initialization, so every instance uses the same interned key.
     */
    private static final String descKey = decode("");

    // The key is stored XOR-encoded
    private static String decode(String encoded) {
        // The XOR key cycles through five fixed values by position mod 5. This class uses its own
        // values, separate from the other tables.
        char[] chars = encoded.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
        }
        return new String(chars).intern();
    }
}
