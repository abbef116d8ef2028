/*
 * Subclass of BuildFlags whose superclass arguments are fixed to ExperimentDefaults.DEFAULT and
 * ExperimentRuleSet.EMPTY, so instances differ only in the JSONObject they hold. getName returns a
 * string decoded once by the static initializer, and writePayload leaves the object it is given
 * unchanged.
 */
package com.apptimize;

import org.json.JSONObject;

public class DefaultEvent extends BuildFlags {
    private static final String eventName;
    private final JSONObject payload;

    // Decodes the obfuscated string constant.
    static {
        // Transforms one character per pass of the outer loop by XORing it with a key chosen by
        // its position modulo 5. The result is interned once position reaches the length.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int position = 0;
        int limit = length;
        char[] buffer = chars;
        int state;
        // A one-character input goes straight to the transform state. Longer inputs check for
        // completion first and are then sent there, so each character is transformed exactly once
        // either way.
        if (length == 1) {
            state = 0;
        } else {
            state = 1;
        }
        while (true) {
            if (state == 0) {
                char[] target = buffer;
                int index = position;
                while (true) {
                    char c = target[index];
                    int key;
                    switch (position % 5) {
                        case 0:
                            key = 52;
                            break;
                        case 1:
                            key = 67;
                            break;
                        case 2:
                            key = 64;
                            break;
                        case 3:
                            key = 69;
                            break;
                        default:
                            key = 91;
                            break;
                    }
                    target[index] = (char) (c ^ key);
                    position++;
                    if (limit != 0) {
                        break;
                    }
                    target = buffer;
                    index = limit;
                }
                state = 1;
                continue;
            }
            // Completion is position reaching limit. Interning lets equal strings share one
            // instance.
            if (limit <= position) {
                eventName = new String(buffer).intern();
                break;
            }
            state = 0;
        }
    }

    DefaultEvent(JSONObject payload) {
        super(ExperimentDefaults.DEFAULT, ExperimentRuleSet.EMPTY);
        this.payload = payload;
    }

    @Override
    protected void writePayload(JSONObject object) {
    }

    @Override
    public String getName() {
        return eventName;
    }
}
