/*
 * Prunes the image cache directory. Each needed URI is mapped through ImageCache.toFileName, and
 * files whose names are not in that set are deleted. StrictMode disk writes are allowed only
 * around the deletion loop, and the previous thread policy is restored in finally even if a
 * deletion throws.
 */
package com.apptimize;

import android.os.StrictMode;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

class CacheCleanupTask extends SdkTask {

    final ImageCache imageCache;
    final Set neededUris;

    CacheCleanupTask(ImageCache imageCache, Set neededUris) {
        this.imageCache = imageCache;
        this.neededUris = neededUris;
    }

    @Override
    public void run() {
        // A non-zero SdkContext.loopGuard stops each loop after its first element. An empty needed
        // set matches no file name, so each file visited is deleted.
        int loopGuard = SdkContext.loopGuard;
        Set neededNames = new HashSet<>();
        for (URI uri : (Set<URI>) this.neededUris) {
            neededNames.add(this.imageCache.toFileName(uri));
            if (loopGuard != 0) {
                break;
            }
        }
        StrictMode.ThreadPolicy savedPolicy = StrictMode.allowThreadDiskWrites();
        try {
            // Delete every cached file that no needed URI maps to.
            for (File file : ImageCache.getCacheDir(this.imageCache.context).listFiles()) {
                if (!neededNames.contains(file.getName())) {
                    file.delete();
                }
                if (loopGuard != 0) {
                    return;
                }
            }
        } finally {
            StrictMode.setThreadPolicy(savedPolicy);
        }
    }
}
