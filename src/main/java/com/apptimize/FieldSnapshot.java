/*
 * Holds four int readings and an index. readFrom looks up four fields of a class by their decoded
 * names and invokes a reflective reader method on each Field object to fill the readings. ofIndex
 * and EMPTY make snapshots whose four readings are all -1.
 */
package com.apptimize;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import lombok.SneakyThrows;

class FieldSnapshot {

    /**
     * readFrom takes these names out of order: first uses position 2, second uses 1, third uses 0
     * and fourth uses 3.
     */
    private static final String[] fieldNames = { decode(""), decode(""), decode(""), decode("") };

    public final int first;
    public final int second;
    public final int third;
    public final int fourth;
    public final int index;

    public FieldSnapshot(int first, int second, int third, int fourth, int index) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.index = index;
    }

    @SneakyThrows
    public static FieldSnapshot readFrom(Class<?> forClass, Method readerMethod, int expectedIndex) {

        // The flag is read once, before the lookups, so a change made while this call runs does
        // not decide whether the call is counted.
        boolean countCalls = CountFlags.countCalls;
        Field firstField = ReflectionUtils.findField(forClass, fieldNames[2]);
        Field secondField = ReflectionUtils.findField(forClass, fieldNames[1]);
        Field thirdField = ReflectionUtils.findField(forClass, fieldNames[0]);
        Field fourthField = ReflectionUtils.findField(forClass, fieldNames[3]);

        // Each Field is passed as the receiver of readerMethod, with no arguments. The result must
        // be an Integer, because the cast and the unboxing throw on any other type or on null.
        FieldSnapshot result = new FieldSnapshot(
                (Integer)readerMethod.invoke(firstField),
                (Integer)readerMethod.invoke(secondField),
                (Integer)readerMethod.invoke(thirdField),
                (Integer)readerMethod.invoke(fourthField),
                expectedIndex
        );

        // The count goes up only after all four reads succeed, so a call that throws is never
        // counted.
        if (countCalls) {
            CallCounter.count++;
        }

        return result;
    }

    public static FieldSnapshot ofIndex(int index) {

        // -1 fills all four readings, so only the index carries information.
        return new FieldSnapshot(-1,-1,-1,-1,index);
    }

    // Strings are stored XOR-masked with a repeating five-value key
    private static String decode(String encoded) {
        // Each character is XORed with one of five masks, picked by index modulo 5.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 22;
                    break;
                case 1:
                    mask = 29;
                    break;
                case 2:
                    mask = 114;
                    break;
                case 3:
                    mask = 43;
                    break;
                default:
                    mask = 66;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }

        return new String(chars).intern();
    }

    /**
     * This is declared after fieldNames, but ofIndex does not use those names, so the order of
     * static initialization does not affect it.
     */
    public static final FieldSnapshot EMPTY = FieldSnapshot.ofIndex(-1);
}
