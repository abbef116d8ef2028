/*
 * Turns a ListEntry into a JSON object with three fields, all written in the constructor: the
 * owner's clock reading taken at that moment, its startTime and its duration. Keys come from
 * STRINGS, which the static block builds by XORing each char with a position-mod-5 key cycle.
 * Later changes to the owner are not written back into this object.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON form of a {@link ListEntry}.
 */
class SessionJson extends JSONObject {
  private final ListEntry owner;

  SessionJson(ListEntry owner) throws JSONException {
    super();
    this.owner = owner;
    // The clock is read once here, so the value is the time this JSON was built.
    put(STRINGS[2], this.owner.clock.now());
    put(STRINGS[0], this.owner.startTime);
    put(STRINGS[1], this.owner.duration);
  }

  private static final String[] STRINGS;
  static {
    String[] strings = new String[3];
    final int mask = 19;
    final String[] each = {"", "", ""};
    int index = -1;
    for (String s: each) {
      index += 1;
      char[] data = s.toCharArray();
      int count = data.length;
      int offset = 0;
      boolean stop = false;
      while (true) {
        if (stop) {
          strings[index] = new String(data).intern();
          break;
        }
        while (offset < count) {
          int temp;
          final int index2 = offset;
          switch (offset % 5) {
          case 0:
            temp = 43;
            break;
          case 1:
            temp = 24;
            break;
          case 2:
            temp = 94;
            break;
          case 3:
            temp = 109;
            break;
          default:
            temp = mask;
            break;
          }
          data[index2] = (char) (data[index2] ^ temp);
          offset += 1;
        }
        stop = count <= offset;
      }
    }
    STRINGS = strings;
  }
}
