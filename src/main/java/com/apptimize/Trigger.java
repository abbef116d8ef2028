/*
 * Base type for triggers that serialize themselves to JSON; fromJson chooses the concrete Trigger
 * from a type string stored in the JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Trigger {
    static final String[] strings;

    static {
        strings = new String[] {decode(""), decode(""), decode(""), decode("")};
    }

    // Strings are stored XOR-masked with a five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        // Character i is XORed with the mask chosen by i % 5, so characters 0 and 5 share a mask;
        // the result is interned.
        while (index < chars.length) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 43;
                    break;
                case 1:
                    mask = 123;
                    break;
                case 2:
                    mask = 109;
                    break;
                case 3:
                    mask = 78;
                    break;
                default:
                    mask = 3;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        return new String(chars).intern();
    }

    public abstract JSONObject toJson();

    public static Trigger fromJson(JSONObject json) throws JSONException {
        // getString throws JSONException when the type key is missing, so such an object never
        // becomes a Trigger.
        String type = json.getString(strings[3]);
        // A type equal to strings[1] builds an EventTrigger from the string under key strings[2],
        // one equal to strings[0] builds a JsonPairSerializer with no data, and any other type
        // wraps the whole object in a JsonWrapper.
        return strings[1].equals(type) ? new EventTrigger(json.getString(strings[2])) : (strings[0].equals(type) ? new JsonPairSerializer() : new JsonWrapper(json));
    }
}
