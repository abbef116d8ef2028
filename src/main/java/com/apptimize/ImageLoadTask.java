/*
 * When run, hands its uri and index to the image cache's fetchAndDeliver; all three fields are
 * fixed at construction.
 */
package com.apptimize;

import java.net.URI;

class ImageLoadTask extends SdkTask {

    final ImageCache imageCache;
    final URI uri;
    final int index;

    ImageLoadTask(ImageCache imageCache, URI uri, int index) {
        this.imageCache = imageCache;
        this.uri = uri;
        this.index = index;
    }

    @Override
    public void run() {
        this.imageCache.fetchAndDeliver(this.uri, this.index);
    }
}
