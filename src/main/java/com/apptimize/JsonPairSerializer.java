package com.apptimize;

import org.json.JSONObject;

public class JsonPairSerializer extends Trigger {
    private static final String[] strings;

    static {
        String[] encoded = new String[]{"", ""};
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            // each character is XOR-ed with a repeating five-value mask
            do {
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
            } while (pos < chars.length);
            strings[index] = new String(chars).intern();
        }
    }

    public JsonPairSerializer() {
    }
    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        object.put(strings[1], strings[0]);
        return object;
    }
}
