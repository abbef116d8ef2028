/*
 * Sends one bitmap for an activity through the sink's sendScreenshot with a null hierarchy and
 * true as the last argument. ScreenshotUploadTask passes its hierarchy and false instead.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

class ScreenshotTask extends SdkTask {
    final Activity activity;

    final Bitmap shotBitmap;

    final SessionSink sink;

    ScreenshotTask(SessionSink sink, Activity activity, Bitmap shotBitmap) {
        this.sink = sink;
        this.activity = activity;
        this.shotBitmap = shotBitmap;
    }

    @Override
    public void run() {
        this.sink.sendScreenshot(this.activity, this.shotBitmap, null, true);
    }
}
