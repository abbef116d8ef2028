package com.apptimize;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * Builds every part of the library, in order, on the thread that setup picked.
 */
final class SetupTask extends SdkTask {
    // how often the metadata are asked for when the properties give no interval
    private static final long METADATA_POLL_INTERVAL = 15 * 60 * 1000L;

    final SetupCall call;

    SetupTask(SetupCall setup) {
        this.call = setup;
    }

    @Override
    public void run() {
        final Context context = this.call.context;
        // Read once; it sets both kill-switch flags and the experiment manager's debug flag.
        final boolean debuggable = UserStore.isDebuggable(context, Apptimize.sdkContext);

        // the kill switch and crash guard: a marker that stays only if setup never finishes
        Apptimize.killSwitch = new ConfigManager(context, Apptimize.sdkContext, !debuggable, debuggable);
        // Written before any other step so a crash anywhere below leaves the marker; clearCache at
        // the end removes it, so that call must stay last.
        Apptimize.killSwitch.writeCacheFile("setup did not finish");

        // counted down when the first metadata are in; MetadataWaitTask waits on it
        Apptimize.metadataLoaded = new CountDownLatch(1);

        final NetworkState networkState = new NetworkState(context);
        // Set before the requester and the image cache below, which take the same network state.
        Apptimize.sdkContext.setConnectivity(networkState);

        final String appKey = this.call.appKey;
        final Properties properties = new Properties();
        ApptimizeCore.validateProperties(properties);
        // the server the results and the dashboard connection go to; with none named in the properties the
        // connection has no address, and fails when it opens
        final String serverUrl = ApptimizeCore.getServerUrl(properties);

        // the events: two stores, the event thread, the dispatcher that stores and uploads them
        final Clock clock = Apptimize.sdkContext.getClock();
        // Two databases: events.db for the events, device.db for device values; both are warmed on
        // eventSender.
        final DatabaseHolder userStore = new DatabaseHolder(context, "events.db");
        final DatabaseHolder deviceStore = new DatabaseHolder(context, "device.db");
        // One serial thread: the two warm-ups run in order, before anything else queued on
        // eventSender.
        final SerialExecutor eventSender = new SerialExecutor(Executors.newSingleThreadExecutor());
        eventSender.execute(new DatabaseWarmupTask(userStore));
        eventSender.execute(new DatabaseWarmupTask(deviceStore));
        final ServerClient serverClient = new ServerClient();
        // Built before the experiment manager, which takes it.
        Apptimize.dispatcher = new EventDispatcher(userStore, clock, serverClient, new DeferredRegistry(), Apptimize.sdkContext,
                new PendingCounter(userStore, clock), eventSender);

        // the experiments, with the listeners saved before setup
        final HttpRequester httpRequester = new HttpRequester(new ConfigParser(), new Random(),
                new DeviceInfo(UserStore.getDeviceModel()), appKey, Apptimize.sdkContext, networkState);
        // One session id, shared with the metric recorder.
        final SessionInfo session = new SessionInfo(clock);
        final PropertySource propertySource = new PropertySource(httpRequester, ThreadPool.backgroundExecutor);
        final ExperimentManager experimentManager = new ExperimentManager(
                new ContextStore(userStore, Apptimize.sdkContext, false), Apptimize.dispatcher,
                new MapAttributeSource(new HashMap<String, Object>()), new MetricRecorder(clock, session.getSessionId()),
                new AttributeStore(), new AssignmentTracker(), propertySource, new LongValueStore(),
                Apptimize.experimentRunListener, Apptimize.testRunListener, Apptimize.enrollmentListener, Apptimize.processedListeners,
                new MapAttributeSource(new HashMap<String, Object>()), appKey,
                UserStore.getUserId(context, Apptimize.sdkContext), null,
                new HashMap<String, Object>(), new HashMap<String, Object>(), userStore, deviceStore,
                propertySource.getPurgeTask(),
                new ResultsUploader(httpRequester, serverUrl,
                        Executors.newSingleThreadScheduledExecutor()),
                context, Apptimize.sdkContext, session, debuggable, false);
        Apptimize.sdkContext.getEventReporter().setSink(experimentManager);

        // the metadata poll
        final MetadataLoader configLoader = MetadataLoader.create(httpRequester, experimentManager, properties,
                Apptimize.metadataLoaded, Apptimize.killSwitch, null,
                new Registry(new RegistryState(new ArrayList<String>(), METADATA_POLL_INTERVAL)), Apptimize.sdkContext, false);
        // Polls every 900,000 ms (15 × 60 × 1000, fifteen minutes) unless the properties give
        // another interval.
        configLoader.start();
        new PersistentStore(configLoader, deviceStore, Apptimize.sdkContext).loadAll();

        // the dashboard connection, and the object behind the public calls
        final SyncManager syncManager = new SyncManager(appKey, null, UserStore.getAppVersionName(context),
                serverUrl == null ? "" : serverUrl, new Attempter(), experimentManager, configLoader, Apptimize.sdkContext,
                Apptimize.killSwitch.isPaused());
        // The server client is built before the connection exists, so it is attached here.
        serverClient.attach(syncManager);
        Apptimize.core = new ApptimizeCore(experimentManager, syncManager, Apptimize.sdkContext, context, appKey, userStore,
                deviceStore, this.call.options, properties, true);

        // the app's activities: foreground and background reach the experiments and the dashboard connection
        // (through the platform's lifecycle callbacks; where it has none for this context, through the native hooks)
        ActivityCallbacks lifecycleTracker = LifecycleTracker.getInstance(context);
        if (lifecycleTracker == null) {
            lifecycleTracker = new ActivityLifecycleManager(context.getClassLoader());
        }
        final ActivityTracker activityTracker = new ActivityTracker(lifecycleTracker, Apptimize.sdkContext, Apptimize.killSwitch);
        // The same tracker goes to both, so each sees foreground and background.
        experimentManager.registerHandler(activityTracker);
        syncManager.attach(activityTracker);
        // the screens: the views that visual changes set, and their capture for the editor
        Apptimize.sdkContext.setResources(context.getResources());
        Apptimize.screenTracker = new ScreenTracker(context.getClassLoader(), lifecycleTracker, syncManager,
                Apptimize.sdkContext, experimentManager, new ActivityHub(), Apptimize.sdkContext, false);

        // the images of visual changes, loaded and cached one at a time
        Apptimize.imageCache = new ImageCache(new UploadProxy(Apptimize.sdkContext), context,
                Executors.newSingleThreadExecutor(), networkState, new CacheIndex());
        // one state for all of the app's processes: the hub in the main process, a client of it in any other
        final Settings settings = Apptimize.sdkContext.getSettings();
        // True only in the primary process, which hosts the hub.
        if (settings.isEnabled()) {
            Apptimize.hub = new ClientMessengerHub(settings, context, Apptimize.sdkContext.getEventReporter());
            Apptimize.core.setMessengerHandler(Apptimize.hub);
        } else {
            // Any other process binds to the hub as a service client.
            final ServiceClient client = new ServiceClient(settings, context);
            client.bind();
            Apptimize.core.setMessengerHandler(client);
        }
        Boxing.start(context);

        OptionalFeatureCheck.enableIfSupported(Apptimize.sdkContext);
        // The log level applies only from here, so lines logged earlier in setup used the previous
        // level.
        AppLogger.setMinLevel(this.call.options.getLogLevel());
        // the hang watchdog, at the main thread's not-responding limit
        new SyncMonitor(Apptimize.sdkContext.getEventReporter(), 5000).start();
        // Reached only when every step above finished; clearing the cache removes the start
        // marker, so the next launch sees setup complete.
        Apptimize.killSwitch.flushPending(Apptimize.sdkContext);
        Apptimize.killSwitch.clearCache();
    }
}
