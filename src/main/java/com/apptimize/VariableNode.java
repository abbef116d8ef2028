/*
 * Node that reads its named attribute from an element. applyJson writes the name into JSON, and
 * reset logs the name at verbose level.
 */
package com.apptimize;

import org.json.JSONObject;

import lombok.SneakyThrows;

class VariableNode extends ActionBase {
    private static final String[] STRINGS = { decode(""), decode(""), decode("") };

    private String name;

    public VariableNode(String name) {
        this.name = name;
    }

    // Unmasks a string stored XOR-ed with a five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Same cycling XOR scheme as the other nodes, but with its own five key values.
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public Object createValue(Element element) {
        // No presence check is made, unlike FilterNode.accepts, so an absent name yields whatever
        // get returns for a missing key.
        return element.getAttributes().get(name);
    }

    @Override
    public void reset() {
        // reset only logs and clears no state.
        AppLogger.logVerboseTagged(Condition.logTag, STRINGS[2] + name + STRINGS[1]);
    }

    @Override
    @SneakyThrows
    public void applyJson(JSONObject json) {
        json.put(STRINGS[0], name);
    }

}
