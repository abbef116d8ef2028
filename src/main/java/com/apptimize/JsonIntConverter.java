/*
 * Checks that a number appears among the values of a JSON object and returns it as an Integer;
 * convertBack hands the Integer back unchanged.
 */
package com.apptimize;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonIntConverter implements BiConverter<Number, Integer> {

    private JSONObject json;

    public JsonIntConverter(JSONObject json) {
        this.json = json;
    }

    @Override
    public Number convertBack(Integer integer) {
        return integer;
    }

    @Override
    public Integer convert(Number code) throws JSONException {
        // The result is the input's intValue, not the matching key. For {"a":1,"b":2}, codes 2 and
        // 2.7 both give 2 because intValue truncates, while 3, or any code against an empty
        // object, throws.
        for (Iterator it = json.keys(); it.hasNext(); ) {
            String key = (String)it.next();
            // getInt throws JSONException for a value it can't read as a number, which ends the
            // scan.
            if (json.getInt(key) == code.intValue()) {
                return code.intValue();
            }
        }
        // The message is built from errorFormat with the code and the whole object.
        throw new JSONException(String.format(errorFormat, code.intValue(), json));
    }

    @Override
    public Class<Number> getSourceType() {
        return Number.class;
    }

    @Override
    public Class<Integer> getTargetType() {
        return Integer.class;
    }

    private static final String errorFormat = decode("");

    // XOR-encoded string literal
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
