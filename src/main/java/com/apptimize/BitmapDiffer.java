/*
 * Finds the rectangle of pixels that changed between successive bitmaps of the same size. Two
 * ByteBuffers hold the last two frames: diffFrame copies each new frame into the slot that
 * bufferIndex names, flips the index, and compares the two buffers byte by byte in
 * findChangedBounds. A first frame, or one whose byte size or dimensions differ from the stored
 * one, replaces both buffers and is reported as wholly changed.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.nio.ByteBuffer;

public class BitmapDiffer {
    private static final String TAG = BitmapDiffer.class.getSimpleName();
    /**
     * Slots 0 and 1 take turns holding the newest frame; both stay null until the first frame is
     * stored.
     */
    private ByteBuffer[] pixelBuffers;
    /**
     * Slot the next frame is copied into; it is 1 after construction and after storeFrame, because
     * slot 0 then holds the stored frame.
     */
    private int bufferIndex;
    private Rect previousBounds;

    private void storeFrame(Bitmap bitmap) {
        int size = bitmap.getHeight() * bitmap.getRowBytes();
        this.pixelBuffers[0] = ByteBuffer.allocate(size);
        this.pixelBuffers[1] = ByteBuffer.allocate(size);
        bitmap.copyPixelsToBuffer(this.pixelBuffers[0]);
        this.pixelBuffers[0].rewind();
        this.bufferIndex = 1;
        this.previousBounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    private boolean sameSize(Bitmap bitmap) {
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return rect.width() == this.previousBounds.width() && rect.height() == this.previousBounds.height();
    }

    public Rect diffFrame(Bitmap bitmap) {
        int flag = CaptureState.flag;
        int size = bitmap.getHeight() * bitmap.getRowBytes();
        // Reuse needs a stored frame, an equal byte count and equal dimensions: a 100x200 bitmap
        // with 400-byte rows and a 200x100 one with 800-byte rows both hold 80000 bytes, but
        // sameSize tells them apart.
        if (this.pixelBuffers[0] != null && size == this.pixelBuffers[0].capacity() && this.sameSize(bitmap)) {
            bitmap.copyPixelsToBuffer(this.pixelBuffers[this.bufferIndex]);
            this.pixelBuffers[this.bufferIndex].rewind();
            this.bufferIndex = 1 - this.bufferIndex;
            // Bytes per pixel, for example 400 row bytes over a width of 100 gives 4.
            int pixelStride = bitmap.getRowBytes() / bitmap.getWidth();
            Rect rect = this.findChangedBounds(bitmap.getWidth(), bitmap.getHeight(), bitmap.getRowBytes(), pixelStride);
            // Both buffers are rewound so the next copy and comparison start at byte 0.
            this.pixelBuffers[0].rewind();
            this.pixelBuffers[1].rewind();
            if (SdkTask.count != 0) {
                ++flag;
                CaptureState.flag = flag;
            }

            return rect;
        } else {
            // With no earlier frame of this size to compare with, the whole bitmap is reported as
            // changed.
            this.storeFrame(bitmap);
            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    private Rect findChangedBounds(int width, int height, int rowBytes, int pixelStride) {
        int flag = CaptureState.flag;
        // Bounds start inverted, so if no byte differs leftMost stays above rightMost and null is
        // returned.
        int leftMost = Integer.MAX_VALUE;
        int topMost = Integer.MAX_VALUE;
        int rightMost = 0;
        int bottomMost = 0;
        int index = 0;

        while (true) {
            if (index < this.pixelBuffers[0].capacity()) {
                int pixel1 = this.pixelBuffers[0].get();
                int pixel2 = this.pixelBuffers[1].get();
                if (pixel1 != pixel2) {
                    // Byte offset to pixel: with 400 row bytes and stride 4, offset 1207 is byte 7
                    // of row 3, giving x = 1 and y = 3.
                    int x = index % rowBytes / pixelStride;
                    leftMost = Math.min(x, leftMost);
                    rightMost = Math.max(x, rightMost);
                    int y = index / rowBytes;
                    topMost = Math.min(y, topMost);
                    bottomMost = Math.max(y, bottomMost);
                }

                ++index;
                if (flag == 0) {
                    continue;
                }
            }

            if (leftMost <= rightMost && topMost <= bottomMost) {
                // Right and bottom become exclusive edges clamped to the bitmap size, so a single
                // change at (1, 3) yields Rect(1, 3, 2, 4).
                bottomMost = Math.min(height, bottomMost + 1);
                rightMost = Math.min(width, rightMost + 1);
                return new Rect(leftMost, topMost, rightMost, bottomMost);
            }

            return null;
        }
    }

    public BitmapDiffer() {
        this.pixelBuffers = new ByteBuffer[2];
        this.bufferIndex = 1;
        this.previousBounds = new Rect();
    }
}
