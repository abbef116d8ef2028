/*
 * Builds a two-entry detail map for a JSON failure. One entry holds the key of the cell that
 * Holder.getCell returns for valueInfo, and the other holds the exception's message. The
 * constructor also keeps the store, the holder and the exception in fields.
 */
package com.apptimize;

import java.util.HashMap;

import org.json.JSONException;

class ErrorDetailsMap extends HashMap<String,Object>
{
    final PersistentStore store;
    final Holder valueInfo;
    final JSONException error;
    /**
     * Decoded once, at class initialization. Index 0 names the cell-key entry and index 1 names
     * the message entry.
     */
    private static final String[] keys = { decode(""), decode("") };

    ErrorDetailsMap(PersistentStore persistentStore, Holder valueInfo, JSONException e)
    {
        super();

        store = persistentStore;
        this.valueInfo = valueInfo;
        error =  e;

        put(keys[0], Holder.getCell(valueInfo).key());
        // getMessage may return null, and HashMap accepts null as a value.
        put(keys[1], (e).getMessage());
    }

    // Strings are stored XOR-masked with a repeating five-value key
    private static String decode(String encoded)
    {
        // Works on a copy of the characters and chooses the mask by index modulo 5, so index 7
        // gets the case-2 mask and index 10 gets the case-0 mask again.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length)
        {
            int mask;
            switch (index % 5)
            {
                case 0:
                    mask = 122;
                    break;
                case 1:
                    mask = 59;
                    break;
                case 2:
                    mask = 101;
                    break;
                case 3:
                    mask = 35;
                    break;
                default:
                    mask = 83;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }

        // Interning makes equal decoded texts share a single String instance.
        return new String(chars).intern();
    }
}
