/*
 * Sends a view hierarchy message and then a screenshot for an activity through a SessionSink. run
 * builds a JSONObject from three decoded keys, holding a decoded value, the hierarchy and the
 * sink's sessionInfo, and passes it to sendMessage. It then calls sendScreenshot with the bitmap
 * and the same hierarchy. The five strings are decoded once by the static initializer into
 * jsonKeys.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ScreenshotUploadTask extends SdkTask {
    final Activity activity;
    final JSONArray viewHierarchy;

    final Bitmap shotBitmap;

    final SessionSink sink;
    /**
     * Slot 0 is the warning logged when building the message fails. Slots 1, 3 and 4 are the keys
     * for the hierarchy, the fixed value and the session info, and slot 2 is the value stored
     * under key 3.
     */
    private static final String[] jsonKeys;

    // Decodes the obfuscated string constants.
    static {
        // Fills the five slots one per pass of the labelled loop. step starts at -1, so the
        // default case writes slot 0, cases 0 to 2 write slots 1 to 3, and case 3 writes slot 4
        // and publishes the array.
        String[] decoded = new String[5];
        String[] target = decoded;
        int slot = 0;
        String source = "";
        int step = -1;
        next:
        while (true) {
            int current = step;
            char[] chars = source.toCharArray();
            int length = chars.length;
            int position = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            // Either starting state transforms each character once. State 0 XORs the character at
            // position and advances, and state 1 emits the string once position reaches the
            // length.
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] out = buffer;
                    int index = position;
                    while (true) {
                        char c = out[index];
                        int key;
                        // The key repeats every five characters because it depends only on
                        // position modulo 5.
                        switch (position % 5) {
                            case 0:
                                key = 40;
                                break;
                            case 1:
                                key = 29;
                                break;
                            case 2:
                                key = 49;
                                break;
                            case 3:
                                key = 93;
                                break;
                            default:
                                key = 92;
                                break;
                        }
                        out[index] = (char) (c ^ key);
                        position++;
                        if (limit != 0) {
                            break;
                        }
                        out = buffer;
                        index = limit;
                    }
                    state = 1;
                    continue;
                }
                if (limit <= position) {
                    String value = new String(buffer).intern();
                    // current is the step of this pass. Each case stores the value in the current
                    // slot and sets up the next one, and case 3 ends the loop.
                    switch (current) {
                        case 0:
                            target[slot] = value;
                            target = decoded;
                            slot = 2;
                            source = "";
                            step = 1;
                            continue next;
                        case 1:
                            target[slot] = value;
                            target = decoded;
                            slot = 3;
                            source = "";
                            step = 2;
                            continue next;
                        case 2:
                            target[slot] = value;
                            target = decoded;
                            slot = 4;
                            source = "";
                            step = 3;
                            continue next;
                        case 3:
                            target[slot] = value;
                            jsonKeys = decoded;
                            break next;
                        default:
                            target[slot] = value;
                            target = decoded;
                            slot = 1;
                            source = "";
                            step = 0;
                            continue next;
                    }
                }
                state = 0;
            }
        }
    }

    ScreenshotUploadTask(SessionSink sink, JSONArray viewHierarchy, Activity activity, Bitmap shotBitmap) {
        this.sink = sink;
        this.viewHierarchy = viewHierarchy;
        this.activity = activity;
        this.shotBitmap = shotBitmap;
    }

    @Override
    public void run() {
        // The message is sent before the screenshot. A JSONException only skips the message and is
        // logged as a warning, and sendScreenshot still runs afterwards.
        try {
            JSONObject object = new JSONObject();
            object.put(jsonKeys[3], jsonKeys[2]);
            object.put(jsonKeys[1], this.viewHierarchy);
            // sessionInfo is read from the sink when the task runs, not when it is built.
            object.put(jsonKeys[4], this.sink.sessionInfo);
            this.sink.sendMessage(object);
        } catch (JSONException e) {
            AppLogger.logWarning(SessionSink.logTag, jsonKeys[0]);
        }
        this.sink.sendScreenshot(this.activity, this.shotBitmap, this.viewHierarchy, false);
    }
}
