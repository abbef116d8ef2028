package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

/**
 * Class that processes images.
 */
public class ThumbnailEncoder {
    private BitmapDiffer rectDetector = new BitmapDiffer();

    /**
     * Computes the factor that scales the longest dimension of the image to maxDimension,
     * retaining relative dimensions.
     * @param bitmap source bitmap
     * @return factor that preserves aspect ratio when applied to both width and height in order
     * to produce an image with its longest dimension equal to maxDimension.
     */
    private double scaleFactor(Bitmap bitmap) {
        int maxDimension = 700;
        int largestDimension = Math.max(bitmap.getWidth(), bitmap.getHeight());
        return (double) maxDimension / (double) largestDimension;
    }

    private Bitmap scale(Bitmap bitmap, double factor) {
        return Bitmap.createScaledBitmap(
                bitmap, (int) (bitmap.getWidth() * factor + 0.5),
                (int) (bitmap.getHeight() * factor + 0.5),
                true);
    }

    private CaptureState buildResult(Bitmap bitmap, double scale, Rect rectangle, boolean isFull,
                                     int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        CaptureState captureState = new CaptureState(this);
        captureState.buffer = baos;
        captureState.bounds = rectangle;
        captureState.scale = scale;
        captureState.complete = isFull;
        return captureState;
    }

    /**
     * Compress using scaling and a JPEG quality chosen by the flag
     * @param image bitmap image
     * @param isLowQuality whether to use the lower JPEG quality
     * @return the encoded capture
     */
    public CaptureState compress(Bitmap image, boolean isLowQuality) {
       int controlFlag = CaptureState.flag;
       double scale = scaleFactor(image);
       int quality = isLowQuality ? 30 : 80;
       Bitmap scaledImage = scale(image, scale);
       Rect boundingRectangle = new Rect(0, 0, scaledImage.getWidth(), scaledImage.getHeight());
       CaptureState captureState = buildResult(scaledImage, scale, boundingRectangle, true, quality);
       if (controlFlag != 0) {
           CaptureState.flag++;
       }
       return captureState;
    }

    /**
     * Scales the image and crops it to the rectangle reported by the differ.
     * Returns null when the differ reports no rectangle.
     */
    public CaptureState process(Bitmap image) {
        double scale = scaleFactor(image);
        Bitmap scaledImage = scale(image, scale);
        Rect boundingRectangle = rectDetector.diffFrame(scaledImage);
        if (boundingRectangle == null) {
            return null;
        }
        Bitmap croppedImage = crop(scaledImage, boundingRectangle);
        return buildResult(croppedImage, scale, boundingRectangle, false, 80);
    }

    private Bitmap crop(Bitmap bitmap, Rect rect) {
        return Bitmap.createBitmap(
                bitmap, rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
    }
}
