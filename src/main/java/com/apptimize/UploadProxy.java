/*
 * Forwards bitmap uploads, with their URI and index, unchanged to the SdkContext given at
 * construction.
 */
package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

public class UploadProxy {
    final SdkContext sdkContext;

    UploadProxy(SdkContext sdkContext) {
        this.sdkContext = sdkContext;
    }

    public void upload(URI uri, Bitmap bitmap, int index) {
        sdkContext.upload(uri, bitmap, index);
    }
}
