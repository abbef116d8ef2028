/*
 * Fetches remote configuration: it picks which app keys to try, checks each one through the
 * HttpRequester, and handleResponse passes a returned JSON config to the ConfigManager and then
 * records it in the ExperimentManager. A CountDownLatch shared with the creator marks whether a
 * first load is still pending; create counts it down early when the last fetch is recent enough,
 * and finishLoad counts it down after a load. A timer from the Clock runs an EnvironmentCheckTask
 * at the interval chosen by loadPollInterval, which is recomputed on each refresh callback.
 * Instances come only from create, which registers the loader, attaches the observer, sets the
 * interval and restarts the timer.
 */
package com.apptimize;

import android.app.Activity;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class MetadataLoader implements LifecycleListener, SyncTarget {
    /**
     * Table of 27 entries filled once by the static block and read by index for log text, binding
     * names, the dispatch name and the response header read in handleResponse.
     */
    private static final String[] strings;
    static final String TAG = MetadataLoader.class.getSimpleName();
    private final Registry registry;
    private final Clock clock;
    private SdkContext settings;
    /**
     * When true and no explicit key is used, checkKeys tries only the registry's override keys.
     */
    private final boolean cacheOnly;
    /**
     * Interval taken from the properties; when it is non-null, loadPollInterval uses it in place
     * of the registry's intervals.
     */
    private final Long pollInterval;
    private final HttpRequester transport;
    private final ExperimentManager session;
    /**
     * Shared with the creator; while its count is above zero, checkKeys treats the first load as
     * pending and picks fallback or active keys.
     */
    private final CountDownLatch latch;
    private final ConfigManager handler;
    private final StateObserver stateProvider;
    private final String key;
    /**
     * Digest of the explicit key alone, computed once so checkKeys can pair it with that key
     * instead of the registry hash.
     */
    private final String keyHash;
    private final TimestampHolder timer;
    /**
     * Both bindings stay null if a method lookup fails in the constructor, so every use checks for
     * null.
     */
    private MethodBinding logger;
    private MethodBinding configRequest;

    static {
        String[] values = new String[27];
        for (int index = 0; index < values.length; index++) {
            values[index] = decode("");
        }
        strings = values;
    }

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 58;
                    break;
                case 1:
                    mask = 54;
                    break;
                case 2:
                    mask = 68;
                    break;
                case 3:
                    mask = 123;
                    break;
                default:
                    mask = 41;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        // Interning lets equal decoded results share a single String instance.
        return new String(chars).intern();
    }

    /**
     * Private, so callers go through create, which does the registration and timer setup that the
     * constructor leaves out.
     */
    private MetadataLoader(HttpRequester httpRequester, ExperimentManager experimentManager, Properties properties, CountDownLatch countDownLatch, ConfigManager configManager, StateObserver stateObserver, Registry registry, SdkContext settings, boolean cacheOnly) {
        this.transport = httpRequester;
        this.session = experimentManager;
        this.clock = settings.getClock();
        this.latch = countDownLatch;
        this.handler = configManager;
        this.stateProvider = stateObserver;
        this.registry = registry;
        this.settings = settings;
        this.cacheOnly = cacheOnly;

        this.pollInterval = ApptimizeCore.getPollInterval(properties);

        this.key = readKey(properties);
        if (key != null || BuildFlags.REDUCED_TEXT != 0) {
            List<String> keys = new ArrayList<>();
            keys.add(key);
            // The digest is taken over a one-element list holding the key plus three empty lists.
            keyHash = CryptoUtils.computeDigest(keys, new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>());
        } else
            keyHash = null;

        // configRequest is built before logger, so a failed lookup while building logger still
        // leaves configRequest set; any NoSuchMethodException is logged and not rethrown.
        try {
            configRequest = new BindingBuilder(this)
                    .registerMethod(
                            strings[20],
                            MetadataLoader.class.getDeclaredMethod(""))
                    .build(settings.getSettings());

            logger = new BindingBuilder(this)
                    .registerMethod(
                            strings[21],
                            MetadataLoader.class.getDeclaredMethod(""))
                    .registerMethod(
                            strings[24],
                            MetadataLoader.class.getDeclaredMethod(""))
                    .build(settings.getSettings());
        } catch (NoSuchMethodException nsme) {
            AppLogger.logErrorTaggedWithThrowable(TAG, strings[23], nsme);
        }

        // The timer is seeded with the session's last fetch version; create restarts it and start
        // starts it.
        this.timer = clock.create(new EnvironmentCheckTask(this, settings), session.getCurrentVersion());

        if (logger != null) {
            logger.invoke(strings[22]);
        }
    }

    private String readKey(Properties properties) {
        String foundKey = ApptimizeCore.getAppToken(properties);
        if (foundKey == null)
            return FeatureFlags.defaultKey;
        else
            return foundKey;
    }

    /**
     * Returns the latch count, not a clock time, so the value dispatched by finishLoad is the
     * count left after its countDown.
     */
    @Override
    public long getTimestamp() {
        return this.latch.getCount();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRequestHandled() {
    }

    /**
     * Counts the latch down, then reports the remaining count through configRequest when that
     * binding exists.
     */
    final void finishLoad() {
        this.latch.countDown();
        if (configRequest != null) {
            configRequest.dispatch(strings[25], getTimestamp(), new Object[0]);
        }
    }

    /**
     * Settings are applied first; finishLoad runs only when the count is already zero, and a
     * countDown at zero leaves the latch unchanged.
     */
    private void checkReady() {
        settings.getSettings().apply();
        if (this.latch.getCount() <= 0) {
            finishLoad();
        }
    }

    /**
     * Registration and observer attachment come before loadPollInterval, so the interval choice
     * can see the observer's availability.
     */
    public static MetadataLoader create(HttpRequester httpRequester, ExperimentManager experimentManager, Properties properties, CountDownLatch countDownLatch, ConfigManager configManager, StateObserver stateObserver, Registry registry, SdkContext settings, boolean cacheOnly) {
        MetadataLoader loader = new MetadataLoader(httpRequester, experimentManager, properties, countDownLatch, configManager, stateObserver, registry, settings, cacheOnly);
        registry.register(loader);
        loader.attachObserver(stateObserver);

        long interval = loader.loadPollInterval();

        Long lastFetchTimestamp = experimentManager.getCurrentVersion();
        // A fetch younger than the interval releases waiters at once: last fetch at 1000, interval
        // 500 and now 1200 gives 1200 < 1500, so the latch counts down; with no recorded fetch
        // nothing happens.
        if (lastFetchTimestamp != null && settings.getClock().now() < lastFetchTimestamp + interval) {
            countDownLatch.countDown();
        }

        loader.timer.restart();

        return loader;
    }

    public void start() {
        timer.start();
    }

    /**
     * With REDUCED_TEXT zero and settings enabled, the timer is stopped and the method returns;
     * otherwise the logger binding is invoked if it exists.
     */
    public void syncNow() {
        if (settings.getSettings().isEnabled()) {
            timer.stop();
            if (BuildFlags.REDUCED_TEXT == 0) {
                return;
            }
        }

        if (logger != null) {
            logger.invoke(strings[14]);
        }
    }

    /**
     * Check the keys we have been given to determine if they are valid.
     * Iterates through the given keys one by one, and returns true as soon as a valid one is found.
     * If none are found, returns false.
     */
    final boolean checkKeys() {

        AppLogger.logDebug(TAG, strings[4]);

        List<String> keys;
        String hash;
        if (key != null && BuildFlags.REDUCED_TEXT == 0) {
            // use the key that was passed to the library.
            keys = new ArrayList<>();
            keys.add(key);
            hash = keyHash;
        } else {
            // no key was passed in, use the keys from the registry state.
            synchronized (session) {
                synchronized (registry) {
                    if (cacheOnly && BuildFlags.REDUCED_TEXT == 0) {
                        keys = registry.current().getOverrideKeys();
                    } else if (latch.getCount() > 0) {
                        if ((!isStateAvailable() || session.getCurrentVersion() == null) && BuildFlags.REDUCED_TEXT == 0) {
                            // use fallback keys
                            keys = registry.current().getFallbackKeys();
                        } else {
                            keys = registry.current().getActiveKeys();
                            if (BuildFlags.REDUCED_TEXT != 0)
                                keys = registry.current().getAllKeys();
                        }
                    } else {
                        keys = registry.current().getAllKeys();
                    }
                    // The registry's hash travels with every registry-chosen key list.
                    hash = registry.current().getHash();
                }
            }
        }

        // Keys are tried in list order and the first one that validates ends the search; the loop
        // variable shadows the key field.
        for (String key : keys) {
            if (isKeyValid(key, hash)) {
                AppLogger.logInfo(TAG, strings[2] + key + strings[5]);
                return true;
            }
            AppLogger.logInfo(TAG, strings[6] + key);
            if (BuildFlags.REDUCED_TEXT != 0) {
                break;
            }
        }
        // An empty key list reaches this warning directly and the method returns false.
        AppLogger.logWarning(TAG, strings[3] + keys);

        return false;
    }


    /**
     * Resets the configuration when the last fetch is older than 72 hours.
     */
    void resetIfStale() {
        Long lastFetchTimestamp = session.getCurrentVersion();
        // 259200000 is 72 × 3600 × 1000 milliseconds; with last fetch T, now T + 259200000 is not
        // stale, while T + 259200001 is. No recorded fetch means no reset.
        if (lastFetchTimestamp == null || lastFetchTimestamp + 259200000L >= clock.now()) {
            return;
        }

        RegistryState registryState = registry.current();

        // An empty registry state is left alone, so no warnings are logged and the timer keeps
        // running.
        if (registryState.isEmpty()) {
            return;
        }

        AppLogger.logWarning(TAG, strings[7] + 72L + strings[11]);
        AppLogger.logWarning(TAG, strings[8] + registryState);
        AppLogger.logWarning(TAG, strings[12]);

        // The state is logged before and after the reset so both versions appear in the log.
        registry.reset();

        AppLogger.logWarning(TAG, strings[9] + registry.current());
        AppLogger.logWarning(TAG, strings[10]);

        // The timer is stopped after the reset.
        timer.stop();
    }


    /**
     * Validates an application key with the server.
     */
    private boolean isKeyValid(String key, String hash) {
        AppLogger.logInfo(TAG, strings[0]);

        // An etag is sent only when the stored result carries the same instance id as the current
        // one; otherwise the request goes out with a null etag.
        String etag = null;
        ExperimentContext experimentDetails = session.getCurrentResult();
        if (experimentDetails != null && experimentDetails.getInstanceId() != null
                && ExceptionFormatter.getInstanceId().equals(experimentDetails.getInstanceId())) {
            etag = experimentDetails.getEtag();
        }

        // The result is whatever KeyCheckCallback has stored in status by the time fetchConfig
        // returns; if it has stored nothing, the key counts as invalid.
        final AtomicBoolean status = new AtomicBoolean(false);
        transport.fetchConfig(key, etag, new KeyCheckCallback(this, status, hash));
        return status.get();
    }


    /**
     * Handles a configuration response from the server.
     */
    final void handleResponse(JSONObject json, HttpURLConnection urlConnection, String hash) {
        AppLogger.logInfoTagged(TAG, strings[16]);
        Assertions.check("", json);
        AppLogger.logDebugTagged(TAG, strings[18] + json.toString());
        try {
            // The handler sees the raw JSON first; if it reports paused afterwards, the config is
            // neither parsed nor tracked.
            if (handler != null) {
                handler.applyConfig(json);
                if (handler.isPaused()) {
                    return;
                }
            }

            // JSON and experiment errors from parsing or tracking are logged and not rethrown, so
            // a malformed response ends here.
            ExperimentData fetchedConfig = ExperimentData.fromJson(json, settings);

            // The header value is recorded with the parsed config and hash through trackEvent.
            String etag = urlConnection.getHeaderField(strings[15]);

            this.session.trackEvent(fetchedConfig, etag, hash);
        } catch (JSONException jsone) {
            AppLogger.logErrorWithThrowable(TAG, strings[19], jsone);
        } catch (ExperimentException ce) {
            AppLogger.logErrorWithThrowable(TAG, strings[17], ce);
        }
    }

    /**
     * Order of preference: the properties interval, then the registry's primary interval when
     * state is available, else its fallback interval; the chosen value is also pushed to the
     * timer.
     */
    public long loadPollInterval() {
        synchronized (registry) {
            long value;
            if (pollInterval != null && BuildFlags.REDUCED_TEXT == 0) {
                value = pollInterval;
            } else {
                if (isStateAvailable() && BuildFlags.REDUCED_TEXT == 0) {
                    value = registry.current().getPrimaryInterval();
                } else {
                    value = registry.current().getFallbackInterval();
                }
            }
            timer.setInterval(value);
            return value;
        }
    }

    final void logStarted() {
        AppLogger.logInfoTagged(TAG, strings[26]);
    }

    final void flush() {
        AppLogger.logInfo(TAG, strings[1]);
        session.persistCustomerUserId();
    }

    final void logStopped() {
        AppLogger.logInfo(TAG, strings[13]);
    }

    private void attachObserver(StateObserver observer) {
        if (observer != null) {
            observer.attach(this);
        }
    }

    /**
     * When there is no observer, state counts as available.
     */
    private boolean isStateAvailable() {
        return this.stateProvider != null ? this.stateProvider.isAvailable() : true;
    }

    /**
     * Each refresh callback recomputes the poll interval and applies it to the timer.
     */
    @Override
    public void refresh() {
        loadPollInterval();
    }

    @Override
    public void refreshOnActivity(Activity activity) {
        loadPollInterval();
    }
}
