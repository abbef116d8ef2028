package com.apptimize;

import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * Builds every part of the library, in order, on the thread that setup picked.
 */
final class SetupTask extends SdkTask {
    final e1 this$0;

    SetupTask(e1 setup) {
        this.this$0 = setup;
    }

    @Override
    public void run() {
        final Context context = this.this$0.val$context;
        final boolean debuggable = UserStore.isDebuggable(context, Apptimize.o);

        // the kill switch and crash guard: a marker that stays only if setup never finishes
        Apptimize.z = new ConfigManager(context, Apptimize.o, !debuggable, debuggable);
        Apptimize.z.writeCacheFile("setup did not finish");

        // counted down when the first metadata are in; MetadataWaitTask waits on it
        Apptimize.metadataLoaded = new CountDownLatch(1);

        final NetworkState networkState = new NetworkState(context);
        Apptimize.o.setConnectivity(networkState);

        // Each part is created here, in this order, as it joins the build:
        // ApptimizeCore.validateProperties / initializeSdk; PersistentStore and EventDispatcher;
        // ExperimentManager (with the listeners saved before setup); HttpRequester (with networkState) and
        // ConfigLoader2.create(..., Apptimize.metadataLoaded, Apptimize.z, ..., Apptimize.o, ...).start();
        // SyncManager; ApptimizeCore (Apptimize.g); ScreenTracker / ActivityTracker behind
        // GuardedLifecycleListener.

        // the images of visual changes, loaded and cached one at a time
        Apptimize.imageCache = new ImageCache(new UploadProxy(Apptimize.o), context,
                Executors.newSingleThreadExecutor(), networkState, new CacheIndex());
        // ClientMessengerHub joins here, before the native start.
        Boxing.start(context);

        OptionalFeatureCheck.enableIfSupported(Apptimize.o);
        AppLogger.setMinLevel(this.this$0.val$options.getLogLevel());
        // the hang watchdog, at the main thread's not-responding limit
        new SyncMonitor(Apptimize.o.getEventReporter(), 5000).start();
        Apptimize.z.flushPending(Apptimize.o);
        Apptimize.z.clearCache();
    }
}
