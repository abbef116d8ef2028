/*
 * Builds a one-entry detail map for an exception. Under errorKey it stores the text that
 * ExceptionFormatter.format makes from the exception, passed through CryptoUtils.rsaEncrypt. The
 * recorder and the exception are kept in fields.
 */
package com.apptimize;

import java.util.HashMap;

class ExceptionDetailsMap extends HashMap<String,Object>
{
    ExceptionDetailsMap(EventRecorder recorder, Exception e)
    {
        super();

        this.recorder = recorder;
        this.error = e;

        // errorKey is static and is set during class initialization, so it is ready here even
        // though it is declared further down. this.error is the same object as e.
        put(errorKey,  CryptoUtils.rsaEncrypt(ExceptionFormatter.format(error)));
    }

    // Strings are stored XOR-masked with a repeating five-value key
    private static String decode(String encoded)
    {
        // The mask is chosen per character by index modulo 5, so the five masks repeat from index
        // 5 on. The result is interned.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length)
        {
            int mask;
            switch (index % 5)
            {
                case 0:
                    mask = 33;
                    break;
                case 1:
                    mask = 118;
                    break;
                case 2:
                    mask = 3;
                    break;
                case 3:
                    mask = 29;
                    break;
                default:
                    mask = 81;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }

        return new String(chars).intern();
    }

    final EventRecorder recorder;
    final Exception error;
    private final static String errorKey = decode("");
}
