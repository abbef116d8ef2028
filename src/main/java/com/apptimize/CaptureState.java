/*
 * Holds the mutable progress of one capture: the encoder used, target bounds, output bytes, scale
 * factor (starting at 1) and completion flag.
 */
package com.apptimize;

import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class CaptureState {
    final ThumbnailEncoder encoder;
    public boolean complete;
    public Rect bounds;
    public ByteArrayOutputStream buffer;
    public double scale;
    public static int flag;

    public CaptureState(ThumbnailEncoder encoder) {
        this.encoder = encoder;
        this.complete = false;
        this.scale = 1d;
    }
}
