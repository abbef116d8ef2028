/*
 * A Trigger whose JSON form is a single-entry object. The static block derives two constant
 * strings once, at class load, through the character mask below. Each toJson call puts the second
 * string as the key and the first as its value in a fresh JSONObject.
 */
package com.apptimize;

import org.json.JSONObject;

import lombok.SneakyThrows;

public class JsonPairSerializer extends Trigger {
    private static final String[] strings;

    static {
        String[] encoded = new String[]{"", ""};
        strings = new String[encoded.length];
        // Each result is interned, so the derived strings share the JVM's pooled instances.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            // each character is XOR-ed with a repeating five-value mask
            while (pos < chars.length) {
                int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 126;
                        break;
                    case 1:
                        mask = 110;
                        break;
                    case 2:
                        mask = 74;
                        break;
                    case 3:
                        mask = 4;
                        break;
                    default:
                        mask = 48;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
                pos++;
            }
            strings[index] = new String(chars).intern();
        }
    }

    public JsonPairSerializer() {
    }
    @Override
    @SneakyThrows
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        // SneakyThrows lets put's checked JSONException propagate unchecked, since the overriding
        // toJson declares none.
        object.put(strings[1], strings[0]);
        return object;
    }
}
