/*
 * Builds one frame from a bitmap and a view hierarchy and sends it through the sink, advancing the
 * sink's frame counter only when a frame is sent.
 */
package com.apptimize;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

class ViewHierarchyTask extends SdkTask {

    final SessionSink sink;

    final Bitmap shotBitmap;

    final JSONArray viewHierarchy;

    ViewHierarchyTask(SessionSink sink, Bitmap shotBitmap, JSONArray viewHierarchy) {
        this.sink = sink;
        this.shotBitmap = shotBitmap;
        this.viewHierarchy = viewHierarchy;
    }

    @Override
    public void run() {
        try {
            // frameCount is committed only after sendMessage returns, so a null frame or a
            // CaptureException leaves it unchanged. For example, with frameCount 4, frame 5 is
            // built, and frameCount becomes 5 only once that frame is sent.
            int frame = this.sink.frameCount + 1;
            JSONObject frameData = this.sink.buildFrame(this.shotBitmap, this.sink.frameEncoder, frame, this.viewHierarchy);
            if (frameData != null) {
                this.sink.sendMessage(frameData);
                this.sink.frameCount = frame;
            }
        } catch (CaptureException e) {
            // Try again shortly when the frame could not be captured.
            this.sink.retryTimer.schedule(200L);
        }
    }
}
