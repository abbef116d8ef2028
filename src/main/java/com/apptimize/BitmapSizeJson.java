/*
 * Builds a JSON object holding a drawable's intrinsic width and height under two keys from a
 * private string table, and keeps the drawable and the converter passed in as fields. The table is
 * decoded once, when the class is initialized.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;

import org.json.JSONException;
import org.json.JSONObject;

class BitmapSizeJson extends JSONObject {
    final BitmapDrawable bitmap;
    final BitmapJsonConverter imageCache;

    BitmapSizeJson(BitmapJsonConverter cache, BitmapDrawable drawable) throws JSONException {
        super();
        this.imageCache = cache;
        this.bitmap = drawable;
        // put can throw JSONException, which the constructor passes on to its caller rather than
        // catching, so a caller never receives a half-filled object.
        put(keys[0], bitmap.getIntrinsicWidth());
        put(keys[1], bitmap.getIntrinsicHeight());
    }


    private static final String[] keys;
    
    // The keys are stored XOR-encoded
    static {
        String[] encoded = {"", ""};
        keys = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            keys[index] = decode(encoded[index]);
        }
    }

    /**
     * Each character is XORed with a key chosen by its position mod 5, so the sixth character
     * reuses the first key. Interning lets equal results share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
        }
        return new String(chars).intern();
    }
}
