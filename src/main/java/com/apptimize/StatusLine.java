/*
 * Parses a status line into a numeric code and reason text, and formats it back as code and
 * reason. parse accepts one of two prefixes, which fixes where the three-digit code starts. It
 * requires a space after the code when text follows and returns null for null input. Prefixes and
 * error messages come from a masked string table decoded at class load, and any ProtocolException
 * leaves parse unchecked through sneakyThrow.
 */
package com.apptimize;

import java.net.ProtocolException;

public final class StatusLine {

  public final int statusCode;
  public final String reason;

  private static final String[] STRINGS = decodeAll("", "", "", "", "", "", "");

  // string constants are kept XOR-masked with a repeating five-value key
  private static String[] decodeAll(String... encoded) {
    String[] decoded = new String[encoded.length];
    for (int i = 0; i < encoded.length; i++) {
      char[] chars = encoded[i].toCharArray();
      for (int j = 0; j < chars.length; j++) {
        int mask;
        switch (j % 5) {
          case 0:
            mask = 108;
            break;
          case 1:
            mask = 107;
            break;
          case 2:
            mask = 18;
            break;
          case 3:
            mask = 2;
            break;
          default:
            mask = 39;
            break;
        }
        chars[j] = (char) (chars[j] ^ mask);
      }
      decoded[i] = new String(chars).intern();
    }
    return decoded;
  }

  public StatusLine(int statusCode, String reason) {
    this.statusCode = statusCode;
    this.reason = reason;
  }

  public static StatusLine parse(String statusLine) {
    try {
      if (statusLine == null) {
        return null;
      }
      int codeStart;
      if (statusLine.startsWith(STRINGS[2])) {
        // The longer prefix needs a space at index 8, so its code starts at index 9; the other
        // prefix puts the code at index 4.
        if (statusLine.length() < 9 || statusLine.charAt(8) != ' ') {
          throw new ProtocolException(STRINGS[6] + statusLine);
        }
        codeStart = 9;
      } else if (statusLine.startsWith(STRINGS[5])) {
        codeStart = 4;
      } else {
        throw new ProtocolException(STRINGS[0] + statusLine);
      }

      // At least three characters must follow codeStart: with codeStart 9, a 12-character line
      // holds only the code.
      if (statusLine.length() < codeStart + 3) {
        throw new ProtocolException(STRINGS[4] + statusLine);
      }
      int code;
      try {
        code = Integer.parseInt(statusLine.substring(codeStart, codeStart + 3));
      } catch (NumberFormatException e) {
        throw new ProtocolException(STRINGS[1] + statusLine);
      }

      String reason = "";
      // Exactly three code characters give an empty reason. Otherwise the next character must be a
      // space and the reason is the rest: with codeStart 4 and a line of length 11, the reason is
      // characters 8 to 10.
      if (statusLine.length() > codeStart + 3) {
        if (statusLine.charAt(codeStart + 3) != ' ') {
          throw new ProtocolException(STRINGS[3] + statusLine);
        }
        reason = statusLine.substring(codeStart + 4);
      }

      return new StatusLine(code, reason);
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();
    result.append(statusCode);
    // parse never leaves reason null, but the public constructor can, and then only the code is
    // printed.
    if (reason != null) {
      result.append(' ').append(reason);
    }
    return result.toString();
  }

  // rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
