/*
 * Task whose run only calls ensureCacheDir on the ImageCache it was built with.
 */
package com.apptimize;

class ManagerRunTask extends SdkTask {

    final ImageCache imageCache;

    ManagerRunTask(ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    @Override
    public void run() {
        this.imageCache.ensureCacheDir();
    }
}
