package com.apptimize;

/**
 * Opaque switches of the code. The code only works with them at 0.
 */
public class Flags {

    public static final int bits = 0;
    public static final int mode = 0;
    public static final int THREE_TAILED_WHIP = 0;
}
