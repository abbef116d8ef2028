package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One thread keeps tasks in submission order, which drain() relies on.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Written on the executor thread and read on the test thread only after drain(), whose
     * Future.get orders the writes before the reads.
     */
    private final List<String> delivered = new ArrayList<>();
    // The "image loaded" callback, recording what it is handed.
    private final UploadProxy callback = new UploadProxy(new SdkContext()) {
        @Override
        public void upload(URI uri, Bitmap bitmap, int index) {
            // Each delivery records, for example, "banner.png 4x3 #7": file name, bitmap width x
            // height, and the index passed to load.
            delivered.add(new File(uri).getName() + " " + bitmap.getWidth() + "x" + bitmap.getHeight() + " #" + index);
        }
    };
    // As setup creates it: a single-thread executor, the device's network state and an empty index.
    private final ImageCache cache = new ImageCache(callback, context, executor, new NetworkState(context), new CacheIndex());

    @After
    public void tearDown() {
        // Stops the worker thread so it does not outlive the test.
        executor.shutdownNow();
    }

    // An image that metadata would name: here a file:// URL of a PNG the test writes.
    private URI writeImage(String name, int width, int height) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument has no effect on PNG, which is lossless; the decoded size stays
            // width x height.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.toURI();
    }

    private File cached(URI uri) {
        // Uses the cache's own name mapping and directory, so the check follows whatever naming
        // ImageCache applies.
        return new File(ImageCache.getCacheDir(context), cache.toFileName(uri));
    }

    private void drain() throws Exception {
        // The empty task can only run after every earlier task, and get() blocks until it has.
        executor.submit(() -> { }).get();
    }

    @Test
    public void imageIsFetchedOnceCachedOnDiskAndServedFromTheCacheTheSecondTime() throws Exception {
        URI uri = writeImage("banner.png", 4, 3);

        cache.load(uri, 7);
        drain();
        assertEquals(Collections.singletonList("banner.png 4x3 #7"), delivered);
        assertTrue(cached(uri).isFile());

        // the source is gone: the second load can only come from the disk cache
        assertTrue(new File(uri).delete());
        // The source file was deleted, so this delivery of the same 4x3 bitmap must come from the
        // disk copy.
        cache.load(uri, 8);
        drain();
        assertEquals("banner.png 4x3 #8", delivered.get(1));
    }

    @Test
    public void deleteCachedExceptRemovesTheFilesThatNoNeededImageMapsTo() throws Exception {
        URI kept = writeImage("kept.png", 2, 2);
        URI stale = writeImage("stale.png", 2, 2);
        cache.load(kept, 1);
        cache.load(stale, 2);
        drain();
        assertTrue(cached(stale).isFile());

        // Only URIs in the given set keep their files; the stale file is removed on the executor,
        // hence the drain that follows.
        cache.deleteCachedExcept(Collections.singleton(kept));
        drain();
        assertTrue(cached(kept).isFile());
        assertFalse(cached(stale).exists());
    }

    @Test
    public void nothingIsDownloadedOrDeliveredWhileOffline() throws Exception {
        // With no active network the load neither fetches, delivers nor writes a cache file.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        URI uri = writeImage("offline.png", 2, 2);

        cache.load(uri, 1);
        drain();
        assertTrue(delivered.isEmpty());
        assertFalse(cached(uri).exists());
    }

    @Test
    public void aMissingImageIsNeitherDeliveredNorCached() throws Exception {
        // The file is never written, so the fetch fails and nothing is delivered or cached.
        URI uri = new File(context.getCacheDir(), "missing.png").toURI();

        cache.load(uri, 1);
        drain();
        assertTrue(delivered.isEmpty());
        assertFalse(cached(uri).exists());
    }

    @Test
    public void theNativeStartSurvivesTheMissingHookLibraryAndLeavesTheHooksOff() {
        // Setting the flag first means the false value afterwards proves that start cleared it
        // when loading failed.
        DeviceQuirks.nativeHooksLoaded = true;

        assertFalse(Boxing.start(context));
        assertFalse(DeviceQuirks.nativeHooksLoaded);
    }
}
