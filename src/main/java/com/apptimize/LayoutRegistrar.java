/*
 * Registers one attribute with an EventRegistry: the ATTRIBUTE_KEY key, a LayoutHandler wrapped by
 * Adapters, and LinearLayout as the target class.
 */
package com.apptimize;

import android.widget.LinearLayout;

/**
 * Registers the layout attribute for {@link LinearLayout}.
 */
public class LayoutRegistrar {
  static final String TAG = LayoutRegistrar.class.getSimpleName();

  public static void register(EventRegistry r) {
    r.add(Attribute.of(ATTRIBUTE_KEY, Adapters.wrap(new LayoutHandler()), LinearLayout.class));
  }

  private static final String ATTRIBUTE_KEY;
  static {
    String obfuscated = "";
    final int mask = 55;
    char[] data = obfuscated.toCharArray();
    int count = data.length;
    int offset = 0;
    // Checking for zero length first matters because the do-while below would otherwise index
    // data[0] of an empty array.
    boolean stop = count == 0;
    while (true) {
      if (stop) {
        obfuscated = new String(data).intern();
        break;
      }
      do {
        int temp;
        final int index = offset;
        // Each char is XORed with a key picked by its position mod 5, from a fixed cycle of five
        // values.
        switch (offset % 5) {
        case 0:
          temp = 20;
          break;
        case 1:
          temp = 109;
          break;
        case 2:
          temp = 41;
          break;
        case 3:
          temp = 40;
          break;
        default:
          temp = mask;
          break;
        }
        data[index] = (char) (data[index] ^ temp);
        offset += 1;
      } while (offset < count);
      // One do-while pass leaves offset equal to count, so the next turn interns and stores the
      // result.
      stop = count <= offset;
    }
    ATTRIBUTE_KEY = obfuscated;
  }


}
