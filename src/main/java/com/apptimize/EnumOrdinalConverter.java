/*
 * Maps numbers to the constants of one enum type by ordinal, and back, using a map filled once in
 * the constructor. Integer.MAX_VALUE stands for null in both directions, so a null written with
 * convertBack reads back as null in convert.
 */
package com.apptimize;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Used to convert from Numbers to Enum types, using the ordinal value.
 */
public class EnumOrdinalConverter<T extends Enum<?>> implements BiConverter<Number, T> {
  private Class<T> enumClass;
  private HashMap<Integer, T> ordinalMap;

  public EnumOrdinalConverter(Class<T> enumClass) {
    this.ordinalMap = new HashMap<Integer, T>();
    this.enumClass = enumClass;

    // Ordinals within one enum are distinct, so each key maps to exactly one constant.
    for (T val : enumClass.getEnumConstants()) {
      this.ordinalMap.put(val.ordinal(), val);
    }
  }

  @Override
  public Number convertBack(T value) {
    if (value == null) {
      return Integer.MAX_VALUE;
    }

    return value.ordinal();
  }

  @Override
  public T convert(Number number) throws JSONException {
    // equals compares against an Integer, so only an Integer holding MAX_VALUE matches; a Long or
    // Double with the same value falls through to the ordinal lookup.
    if ( number.equals(Integer.MAX_VALUE) ){
      return null;
    }
    else if (this.ordinalMap.containsKey(number.intValue())) {
      // intValue truncates, so 1.7 looks up ordinal 1.
      return this.ordinalMap.get(number.intValue());
    } else {
      throw new JSONException(String.format(errorFormat, this.enumClass, number.intValue()));
    }
  }

  @Override
  public Class<Number> getSourceType() {
    return Number.class;
  }

  @Override
  public Class<T> getTargetType() {
    return this.enumClass;
  }

  private static final String errorFormat;

  static {
    char[] chars = "".toCharArray();
    int pos = 0;
    // each character is XOR-ed with a repeating five-value mask
    while (pos < chars.length) {
      int mask;
      switch (pos % 5) {
        case 0:
          mask = 119;
          break;
        case 1:
          mask = 99;
          break;
        case 2:
          mask = 116;
          break;
        case 3:
          mask = 32;
          break;
        default:
          mask = 82;
          break;
      }
      chars[pos] = (char) (chars[pos] ^ mask);
      pos++;
    }
    errorFormat = new String(chars).intern();
  }
}
