/*
 * Builds a JSON object that maps four string-table keys to the ordinals of TextUtils.TruncateAt
 * START, MIDDLE, END and MARQUEE, and a fifth key to Integer.MAX_VALUE. A JSONException is logged
 * with the sixth table entry as its message. The entries added before the failure stay in the
 * object. The table is decoded once, during class initialization.
 */
package com.apptimize;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class TruncateAtMap extends JSONObject {

    TruncateAtMap() {
        super();
        try {
            // Table indexes do not follow the constant order. Index 2 is START, 4 MIDDLE, 3 END
            // and 1 MARQUEE, so reordering the table changes which key gets which value.
            put(keys[0], Integer.MAX_VALUE);
            put(keys[2], TextUtils.TruncateAt.START.ordinal());
            put(keys[4], TextUtils.TruncateAt.MIDDLE.ordinal());
            put(keys[3], TextUtils.TruncateAt.END.ordinal());
            put(keys[1], TextUtils.TruncateAt.MARQUEE.ordinal());
        } catch (JSONException logError) {
            AppLogger.logWarningTaggedWithThrowable(LogTags.TAG, keys[5], logError);
        }

    }

    private static final String[] keys;

    // The keys are stored XOR-encoded
    static {
        String[] encoded = {"", "", "", "", "", ""};
        keys = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            keys[index] = decode(encoded[index]);
        }
    }

    /**
     * The position mod 5 picks one of five XOR keys, so the key sequence repeats every five
     * characters. Interning lets equal results share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
        }
        return new String(chars).intern();
    }

}
