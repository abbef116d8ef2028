/*
 * Node that reads a named entry from an element's source. accepts checks that the name is present,
 * createValue fetches it through Condition.lookupValue, applyJson writes the name into JSON, and
 * reset only logs the name.
 */
package com.apptimize;

import org.json.JSONObject;

import lombok.SneakyThrows;

class FilterNode extends ActionBase {
    private static final String[] STRINGS = { decode(""), decode(""), decode("") };

    private String name;

    public FilterNode(String name) {
        this.name = name;
    }

    // Unmasks a string stored XOR-ed with a five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Same cycling XOR as the other nodes, with its own five key values.
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public Object createValue(Element element) {
        return Condition.lookupValue(name, element.getSource());
    }

    @Override
    public boolean accepts(Element element) {
        // Only the presence of the key is checked, not its value.
        return element.getSource().containsKey(name);
    }

    @Override
    public void reset() {
        AppLogger.logInfo(Condition.logTag, STRINGS[0] + name + STRINGS[1]);
    }

    @Override
    @SneakyThrows
    public void applyJson(JSONObject json) {
        json.put(STRINGS[2], name);
    }

}
