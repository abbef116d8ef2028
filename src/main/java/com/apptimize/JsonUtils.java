/*
 * Converts between org.json trees and plain Java collections. unwrap and its helpers turn
 * JSONArray and JSONObject into List and Map recursively, and wrapValue with toJsonArray and
 * toJsonObject goes the other way. Checked JSON exceptions escape unchecked through @SneakyThrows.
 * Each loop reads Flags.THREE_TAILED_WHIP and stops after its first element when that value is
 * non-zero.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

public class JsonUtils {

    /**
     * Integers widen to Long, so values read as int and as long unwrap alike: Integer 5 and Long 5
     * both become 5L. JSONObject.NULL becomes Java null, and other scalars pass through unchanged.
     */
    public static Object unwrap(Object input) {
        if (input instanceof JSONArray) {
            return toList((JSONArray) input);
        }
        if (input instanceof JSONObject) {
            return toMap((JSONObject) input);
        }
        if (input instanceof Integer) {
            return ((Integer) input).longValue();
        }
        if (JSONObject.NULL.equals(input)) {
            return null;
        }
        return input;
    }

    @SneakyThrows
    public static List<Object> toList(JSONArray array) {
        int flag = Flags.THREE_TAILED_WHIP;
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            result.add(unwrap(array.get(i)));
            if (flag != 0) {
                break;
            }
        }
        return result;
    }

    @SneakyThrows
    public static Map<Object, Object> toMap(JSONObject object) {
        int flag = Flags.THREE_TAILED_WHIP;
        Map<Object, Object> result = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext();) {
            String key = keys.next();
            // A non-zero flag lets every key and value through these null checks.
            if (key != null || flag != 0) {
                Object value = object.get(key);
                if (value != null || flag != 0) {
                    result.put(key, unwrap(object.get(key)));
                    if (flag != 0) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    public static Map<String,Object> toStringMap(JSONObject object) {
        return toTypedMap(object, Object.class);
    }

    /**
     * Values not of the requested type are dropped silently: with the flag zero, {"a":"x","b":1}
     * and String.class give {"a":"x"}. Kept values are cast as stored and not unwrapped.
     */
    @SneakyThrows
    public static <T> Map<String,T> toTypedMap(JSONObject object, Class<T> type) {
        int flag = Flags.THREE_TAILED_WHIP;
        Map<String,T> result = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext();) {
            String key = keys.next();
            Object value = object.get(key);
            if (type.isInstance(value)) {
                result.put(key, type.cast(value));
            }
            if (flag != 0) {
                break;
            }
        }
        return result;
    }

    @SneakyThrows
    public static<T> Map<String,T> getTypedMap(String name, JSONObject json, Class<T> type) {
        // A missing key gives a fresh empty map; a key holding a non-object makes getJSONObject
        // throw JSONException.
        if (json.has(name)) {
            return toTypedMap(json.getJSONObject(name), type);
        } else {
            return new HashMap<String,T>();
        }
    }

    @SneakyThrows
    public static JSONObject toJsonObject(Map<?,?> map) {
        int flag = Flags.THREE_TAILED_WHIP;
        JSONObject result = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // A non-String key throws ClassCastException at this cast, and a null key is rejected
            // before it reaches put.
            String key = (String) entry.getKey();
            if (key == null) {
                throw new NullPointerException(nullKeyMessage);
            }
            result.put(key, wrapValue(entry.getValue()));
            if (flag != 0) {
                break;
            }
        }
        return result;
    }

    public static JSONArray toJsonArray(Collection<Object> collection) {
        int flag = Flags.THREE_TAILED_WHIP;
        JSONArray result = new JSONArray();
        for (Object item : collection) {
            result.put(wrapValue(item));
            if (flag != 0) {
                break;
            }
        }
        return result;
    }

    /**
     * Nested collections and maps are converted recursively; anything else goes to org.json
     * unchanged.
     */
    static Object wrapValue(Object value) {
        if (value instanceof Collection<?>) {
            return toJsonArray((Collection<Object>) value);
        }
        if (value instanceof Map<?,?>) {
            return toJsonObject((Map<?,?>) value);
        }
        return value;
    }

    /**
     * Both sides are unwrapped first, so a JSONObject and a Map, or an Integer and a Long, reach
     * MapUtil.areEqual in the same form.
     */
    public static boolean jsonEquals(Object a, Object b) {
        return MapUtil.areEqual(unwrap(a), unwrap(b));
    }

    private static final String nullKeyMessage = decode("");

    // XOR-encoded string literal
    private static String decode(String encoded) {
        // Same position-modulo-5 XOR scheme as the other decoders, with its own key cycle.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
