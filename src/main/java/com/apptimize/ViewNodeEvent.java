/*
 * Subclass of BuildFlags that carries one ConfigEntry alongside the defaults and rule set it
 * passes to its superclass. writePayload lets the entry write itself into the given JSONObject,
 * and collectEntries appends it to the caller's list. getName returns a string decoded once by the
 * static initializer.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public class ViewNodeEvent extends BuildFlags {
    private static final String eventName;
    private final ConfigEntry node;

    // Decodes the obfuscated string constant.
    static {
        // Transforms one character per pass of the outer loop with an XOR key chosen by position
        // modulo 5, then interns the string once position reaches the length.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int position = 0;
        int limit = length;
        char[] buffer = chars;
        int state;
        // A one-character input starts in the transform state. Longer input checks for completion
        // first and is sent there afterwards, so each character is transformed once.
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
                            key = 19;
                            break;
                        case 1:
                            key = 43;
                            break;
                        case 2:
                            key = 45;
                            break;
                        case 3:
                            key = 126;
                            break;
                        default:
                            key = 24;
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
            if (limit <= position) {
                eventName = new String(buffer).intern();
                break;
            }
            state = 0;
        }
    }

    /**
     * defaults and ruleSet go straight to the superclass. node is kept for writePayload,
     * collectEntries and getNode.
     */
    public ViewNodeEvent(ConfigEntry node, ExperimentDefaults defaults, ExperimentRuleSet ruleSet) {
        super(defaults, ruleSet);
        this.node = node;
    }

    public ConfigEntry getNode() {
        return this.node;
    }

    @Override
    protected void writePayload(JSONObject object) {
        // The constructor does not check node, so a null node surfaces here as a
        // NullPointerException.
        this.node.writeJson(object);
    }

    @Override
    public String getName() {
        return eventName;
    }

    @Override
    public void collectEntries(List<ConfigEntry> entries) {
        // Appends without checking for duplicates, so calling this twice with the same list adds
        // the node twice.
        entries.add(this.node);
    }
}
