/*
 * Coordinates experiment state for an SDK. It keeps a persisted set of experiment ids and
 * attribute groups per EventTarget, and it uses a StateSyncManager to turn configuration into
 * snapshots that decide which test variants are enrolled. Participation, metrics and custom events
 * go into an EventDispatcher and a MetricRecorder, and a ResultsUploader is asked to upload them.
 * Listener callbacks are read under the instance lock and then posted to the main thread or to
 * ThreadPool executors. Attribute or id changes lead to refreshExperimentsWith, which builds an
 * Element through getEvalContext and hands it to snapshotHolder.processPending. Once shutdown()
 * sets the flag, most public entry points return early.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * As a SyncTarget, this class reports its version nesting depth as the timestamp and leaves the
 * start, stop and request-handled callbacks empty.
 */
public class ExperimentManager implements SyncTarget {

    /**
     * Tag passed to every AppLogger call in this class.
     */
    static final String TAG = ExperimentManager.class.getSimpleName();

    // publicly accessible elements are synchronized on the instance

    // Synchronized using CopyOnWriteArrayList
    List<ShutdownListener> snapshotListeners = new CopyOnWriteArrayList<ShutdownListener>();
    /**
     * Filled from the constructor argument and the add/remove methods. notifyProcessed still
     * copies it into a LinkedList under the lock before posting it to the main thread.
     */
    private List<Apptimize.OnExperimentsProcessedListener> processedListeners = new CopyOnWriteArrayList<Apptimize.OnExperimentsProcessedListener>();
    /**
     * notifyParticipation and notifyTracked iterate this list without holding the instance lock.
     * The copy-on-write list gives each iteration a fixed snapshot, even if addExperimentListener
     * runs at the same moment.
     */
    private List<SyncEventListener> experimentListeners = new CopyOnWriteArrayList<SyncEventListener>();

    /**
     * Restored from the stored ExperimentContext in the constructor, or started empty. In this
     * class it changes only through add/remove/clearExperimentIds under the lock. It is passed to
     * every processPending, enqueueOrApply and enqueueEvent call and persisted by persistState.
     */
    private final Set<Long> experimentIds;
    private final Context context;
    private final AttributeSource config;
    private final String apiKey;
    /**
     * Not final because setCustomerUserId replaces it. buildTestInfo reads it through
     * getCustomerUserId, which takes no lock.
     */
    private String customerUserId;
    private final AttributeSource attributeSource;
    private final ContextStore store;
    private final LongValueStore enrollmentTracker;
    private final StateSyncManager snapshotHolder;
    private final Settings settings;
    /**
     * Supplies the settings, whose enabled flag steers onVersionChanged, and the clock used to
     * time-stamp enrollments.
     */
    private SdkContext sdkState;
    /**
     * Wraps ThreadPool.eventExecutor. queueEvent submits a QueueEventTask here instead of doing
     * the work on the caller's thread.
     */
    private final SerialExecutor executor;
    /**
     * This listener and the two below are replaced by synchronized setters. Dispatch code copies
     * them into locals under the lock and then calls them outside it.
     */
    private Apptimize.OnExperimentRunListener experimentRunListener;
    private Apptimize.OnTestRunListener testRunListener;
    private Apptimize.OnTestEnrollmentChangedListener enrollmentListener;
    final EventDispatcher eventQueue;
    final boolean debugMode;
    /**
     * Many unsynchronized methods read this flag before taking the lock. Marking it volatile makes
     * the write in shutdown() visible to them. No code here ever sets it back to false.
     */
    volatile boolean shutdown = false;
    private SessionInfo sessionInfo;
    private final boolean reflectionEnabled;
    /**
     * Ids whose participation has been recorded since reloadEnrollments last cleared the set. A
     * false result from add() marks a repeat in forceEnroll and recordParticipation, so each id is
     * recorded only once.
     */
    private final Set<Long> trackedIds = new HashSet<Long>();

    // Sum of the version increments received; pending state is applied when it returns to zero.
    private int nestingDepth = 0;

    /**
     * Filled by initReflection together with trackArrayMethod. notifyTestChanged does nothing
     * unless both are non-null.
     */
    private Method trackMethod = null;
    private Method trackArrayMethod = null;

    /**
     * Holds the current ResultsV3 and the last upload time. Metric counts and enrollments are
     * recorded here.
     */
    private final MetricRecorder metricRecorder;
    /**
     * Attribute groups keyed by EventTarget. update() returns whether the group changed, which
     * drives flushing and re-evaluation.
     */
    private final AttributeStore attributeStore;
    private final AssignmentTracker featureFlags;
    private final PropertySource propertySource;
    /**
     * Built in the constructor from the settings. It stays null if the method lookup throws.
     * onVersionChanged forwards increments to it while the settings report disabled.
     */
    private MethodBinding versionListener;
    /**
     * Receives this manager through setManager in the constructor. It is asked to upload or
     * schedule an upload after most recording calls.
     */
    final ResultsUploader tracker;

    /**
     * Every log message, map key and reflective name in this class is read from this array by
     * index. The static initializer fills it once.
     */
    private static final String[] strings;
    static {
        // string table, each entry decoded with a rotating five-value XOR key
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", ""
        };
        // Output array of the same length, so each index in strings maps to the same index in
        // encoded.
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            // Each entry is processed one character at a time.
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                // The XOR key cycles through five values by character position. Positions 0, 5 and
                // 10 share the first key, positions 1, 6 and 11 share the second, and so on.
                switch (i % 5) {
                    case 0:
                        key = 126;
                        break;
                    case 1:
                        key = 58;
                        break;
                    case 2:
                        key = 7;
                        break;
                    case 3:
                        key = 2;
                        break;
                    default:
                        key = 50;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // Interning returns the JVM's canonical instance for the text, so equal entries share
            // one String object.
            decoded[index] = new String(chars).intern();
        }
        // Assigned only after every entry has been processed, so no reader sees a partly filled
        // table.
        strings = decoded;
    }

    /**
     * The steps run in a required order. Fields are stored first, then the reflective methods are
     * resolved and the version binding is built. Next come the property listener and the
     * StateSyncManager with its purge tasks, then the tracker and snapshot listener are wired.
     * Persisted ids are restored last, and the first evaluation is run with the caller's custom
     * attributes.
     */
    public ExperimentManager(ContextStore store, EventDispatcher eventQueue,
                      AttributeSource attributeSource, MetricRecorder metricRecorder,
                      AttributeStore attributeStore, AssignmentTracker featureFlags, PropertySource propertySource,
                      LongValueStore enrollmentTracker,
                      Apptimize.OnExperimentRunListener experimentRunListener,
                      Apptimize.OnTestRunListener testRunListener,
                      Apptimize.OnTestEnrollmentChangedListener enrollmentListener,
                      List<Apptimize.OnExperimentsProcessedListener> processedListeners,
                      AttributeSource config, String appKey, final String apiKey, String customerUserId,
                      Map<String, Object> customUserAttributes,
                      Map<String, Object> customDeviceAttributes,
                      StorageProvider userTestDataProvider,
                      StorageProvider deviceTestDataProvider,
                      ActionListener actionListener,
                      ResultsUploader tracker, Context context, SdkContext sdkState,
                      SessionInfo sessionInfo, boolean debugMode, boolean reflectionEnabled) {

        // The settings are read from sdkState first; the version binding below is built from the
        // same settings.
        this.settings = sdkState.getSettings();
        this.store = store;
        this.eventQueue = eventQueue;
        this.attributeSource = attributeSource;
        this.metricRecorder = metricRecorder;
        this.attributeStore = attributeStore;
        this.featureFlags = featureFlags;
        this.propertySource = propertySource;
        this.enrollmentTracker = enrollmentTracker;
        this.config = config;
        this.apiKey = apiKey;
        this.customerUserId = customerUserId;
        this.tracker = tracker;
        this.context = context;
        this.sdkState = sdkState;
        this.experimentRunListener = experimentRunListener;
        // A null list of processed listeners leaves the field's empty list in place.
        if (processedListeners != null) {
            this.processedListeners.addAll(processedListeners);
        }
        this.testRunListener = testRunListener;
        this.enrollmentListener = enrollmentListener;
        this.debugMode = debugMode;
        this.sessionInfo = sessionInfo;
        this.reflectionEnabled = reflectionEnabled;

        this.executor = new SerialExecutor(ThreadPool.eventExecutor);

        // Resolves trackMethod and trackArrayMethod before refreshExperiments runs at the end of
        // the constructor.
        initReflection();

        // Maps the binding name strings[35] to a declared method taking an Integer. If the lookup
        // throws NoSuchMethodException, the exception is logged and versionListener stays null.
        try {
            versionListener = new BindingBuilder(this)
                    .registerMethod(strings[35], ExperimentManager.class.getDeclaredMethod("", Integer.class))
                    .build(sdkState.getSettings());
        } catch (NoSuchMethodException e) {
            AppLogger.logVerboseWithThrowable(TAG, strings[34], e);
        }

        // The bridge holds this manager, so property source changes reach it.
        propertySource.setListener(new SettingsProviderBridge(this));

        // Purge tasks run in list order: the session TaskRunner, then the property source's own
        // purge task, then the caller's actionListener. The list is handed to the
        // StateSyncManager.
        final List<ActionListener> purgeTasks = new ArrayList<ActionListener>();
        purgeTasks.add(new TaskRunner(sessionInfo));
        purgeTasks.add(propertySource.getPurgeTask());
        purgeTasks.add(actionListener);

        // Created after every field it reads is set. It receives this manager as its sync target,
        // together with the same sessionInfo, featureFlags, user key and clock.
        snapshotHolder = new StateSyncManager(
                store,
                userTestDataProvider,
                deviceTestDataProvider,
                purgeTasks,
                this, sessionInfo, featureFlags,
                apiKey,
                customerUserId,
                appKey,
                sdkState,
                sdkState.getClock());

        // Links the uploader back to this manager before anything can schedule an upload.
        tracker.setManager(this);

        // The adapter holds this manager, so snapshot changes reported by snapshotHolder reach it.
        snapshotHolder.addListener(new ListenerAdapter(this));

        // restore the persisted experiment ids, if any
        ExperimentContext storedExperiments = store.getContext();
        // experimentIds is final, so both branches must assign it. A missing stored context starts
        // with an empty set rather than null.
        if (storedExperiments != null) {
            experimentIds = storedExperiments.getExperimentIds();
            AppLogger.logInfo(TAG, strings[33] + experimentIds.toString());
        } else {
            experimentIds = new HashSet<Long>();
        }
        // Runs last because it needs snapshotHolder, attributeStore and experimentIds to be ready.
        refreshExperiments(customUserAttributes, customDeviceAttributes);
    }

    /**
     * Unenroll a user from all of their candidates when the customer user id changes.
     */
    private void unenrollAll(ExperimentConfig snapshot) {
        // Without a snapshot there are no enrolled candidates to report.
        if (snapshot == null) {
            return;
        }
        // Every variant for every id in the snapshot is reported as unenrolled with the
        // CUSTOMER_USER_ID_CHANGED reason.
        for (Candidate candidate : snapshot.getVariantsForIds(snapshot.getIds())) {
            notifyUnenrolled(candidate, Apptimize.UnenrollmentReason.CUSTOMER_USER_ID_CHANGED);
        }
    }

    /**
     * Compares old and new snapshots through ExperimentConfig.notifyEnrollmentChanges, which
     * reports differences back via the bridge. setCustomerUserId passes null as the old snapshot
     * after unenrollAll has already reported the removals.
     */
    void switchSnapshot(ExperimentConfig oldSnapshot, ExperimentConfig newSnapshot) {
        // unenroll and enroll listeners
        ExperimentConfig.notifyEnrollmentChanges(oldSnapshot, newSnapshot, new ExperimentListenerBridge(this));
    }

    /**
     * Re-evaluates the experiments with the given user and device attributes.
     */
    synchronized void refreshExperiments(Map<String, Object> userAttributes, Map<String, Object> deviceAttributes) {
        // The NoOpTask is the completion callback, so a plain refresh does nothing extra when
        // processing finishes.
        refreshExperimentsWith(userAttributes, deviceAttributes, new NoOpTask(this));
    }

    private synchronized void refreshExperimentsWith(Map<String, Object> userAttributes, Map<String, Object> deviceAttributes, SdkTask completionCallback) {
        final boolean flush;
        try {
            // The non-short-circuit | makes both the USER and DEVICE updates always run. With ||,
            // a true from USER would skip the DEVICE update. flush is true when either group
            // changed.
            flush = (attributeStore.update(EventTarget.USER, userAttributes) |
                    attributeStore.update(EventTarget.DEVICE, deviceAttributes));
        } catch (final RuntimeException e) {
            throw e;
        }
        // The current results object is captured once, so the pending work and its completion task
        // see the same session data.
        ResultsV3 when = metricRecorder.currentEvent();

        // AttributesUpdateTask carries flush, when and the caller's callback, so the work that
        // follows processing knows whether attributes changed.
        snapshotHolder.processPending(when,
            experimentIds,
            getEvalContext(),
            new AttributesUpdateTask(this, flush, when, completionCallback));
    }

    /**
     * Applies the current snapshot to the enrollment tracker and, on a reload, records the enrollments.
     */
    synchronized void applySnapshot(final boolean reloaded, ResultsV3 when) {
        // Refreshes enrollment first-seen times from the snapshot ids. A null snapshot skips this
        // step.
        AppLogger.logDebug(TAG, strings[51]);
        ExperimentConfig snapshot = getSnapshot();
        if (snapshot != null) {
            enrollmentTracker.update(snapshot.getIds(), sdkState.getClock().now());
        }

        // On a reload, one Id is built per enrolled id in the set's iteration order, and the
        // update pairs the id set with that list.
        if (reloaded) {
            List<Id> snapshotIds = new LinkedList<Id>();
            for (long id : getEnrolledIds()) {
                snapshotIds.add(snapshotOf(id));
            }

            this.eventQueue.sendUpdate(getEnrolledIds(), snapshotIds);
        }

        // Uploads right away when the current results are newer than the last upload or the
        // dispatcher still holds pending events; otherwise nothing is sent here.
        if (when.getTimestamp() > metricRecorder.getLastUploadTime() || eventQueue.hasPendingEvents()) {
            tracker.upload();
        }
    }

    /**
     * Passes forceApply through so snapshotHolder can apply the data at once instead of queueing
     * it. Evaluation uses the current ids and context.
     */
    synchronized void onEvent(ExperimentData experimentData, String etag, String hash, boolean forceApply) {
        if (shutdown) { return; }

        snapshotHolder.enqueueOrApply(
            experimentData, etag, hash, forceApply,
            metricRecorder.currentEvent(),
            experimentIds,
            getEvalContext());
    }

    /**
     * Not synchronized. It only wraps its arguments in a QueueEventTask for the serial executor,
     * so callers never wait for the instance lock.
     */
    void queueEvent(ExperimentData experimentData, String etag, String hash, boolean forceApply) {
        this.executor.execute(
            new QueueEventTask(
                this,
                experimentData, etag, hash, forceApply));
    }

    /**
     * Unlike onEvent, there is no forceApply flag; snapshotHolder.enqueueEvent always receives the
     * current results, ids and context.
     */
    public synchronized void trackEvent(ExperimentData experimentData, String etag, String hash) {
        if (shutdown) { return; }

        snapshotHolder.enqueueEvent(
            experimentData, etag, hash,
            metricRecorder.currentEvent(),
            experimentIds,
            getEvalContext());
    }

    /**
     * Hands freshly loaded data to snapshotHolder.onConfigLoaded without re-evaluating here.
     */
    public synchronized void trackView(ExperimentData experimentData) {
        if (shutdown) { return; }

        snapshotHolder.onConfigLoaded(experimentData);
    }

    /**
     * Makes snapshotHolder fall back to its default state, unless the manager is shut down.
     */
    public synchronized void flush() {
        if(shutdown) { return; }

        snapshotHolder.fallbackToDefault();
    }

    synchronized void reloadEnrollments(final boolean reloaded, ResultsV3 when) {
        // Clearing the set lets the next recordParticipation or forceEnroll for each id be
        // recorded again after the reload.
        trackedIds.clear();
        List<Id> snapshotIds = new LinkedList<Id>();
        for (long id : getEnrolledIds()) {
            snapshotIds.add(snapshotOf(id));
        }

        // A reload sends the batch with index -1. Otherwise the batch resumes from the stored
        // enrollment index, or from 0 when no current state exists, as getEvalContext does.
        if (reloaded) {
            this.eventQueue.sendBatch(-1, getEnrolledIds(), snapshotIds);
        } else {
            // with no metadata yet, resume from index 0, as getEvalContext does
            int resumeIndex = getCurrentResult() != null ? getCurrentResult().getData().getEnrollmentIndex() : 0;
            this.eventQueue.sendBatch(resumeIndex, getEnrolledIds(), snapshotIds);
        }

        final ExperimentConfig current = getSnapshot();
        // Passes null ids when no snapshot exists, so the enrollment tracker receives the absence
        // explicitly.
        enrollmentTracker.update(current != null ? current.getIds() : null, sdkState.getClock().now());
        // Starts a new metric session with the start time and session id carried by when.
        metricRecorder.startSession(when.getStartTime(), when.getSessionId());

        boolean flush;
        Map<String, Object> data;
        try {
            // A failure reading config attributes is logged and replaced by an empty map, so the
            // CONFIG update below still runs.
            data = config.getAttributes();
        } catch (RuntimeException e) {
            AppLogger.logWarningWithThrowable(TAG, strings[62], e);
            data = new HashMap<String, Object>();
        }
        try {
            flush = attributeStore.update(EventTarget.CONFIG, data);
        } catch (RuntimeException e) {
            throw e;
        }

        // An update message is sent only when the CONFIG group actually changed.
        if (flush) {
            eventQueue.sendUpdate(getEnrolledIds(), snapshotIds);
        }

        // The order is: schedule an upload, queue the ListenerHost sync, then tell
        // processed-listeners that the state change is complete.
        tracker.scheduleUpload();
        scheduleSync();
        notifyProcessed();
    }

    final synchronized void scheduleSync() {
        // The ListenerHost runs on ThreadPool.listenerExecutor, off the caller's thread.
        ThreadPool.listenerExecutor.submit(new ListenerHost(this));
    }

    /**
     * Notify anyone that an experiment state change has completed.
     */
    final void notifyProcessed() {
        // The copy is taken under the lock, so the task posted to the main thread iterates a
        // stable list.
        List<Apptimize.OnExperimentsProcessedListener> localListeners;
        synchronized(this) {
            localListeners = new LinkedList<Apptimize.OnExperimentsProcessedListener>(processedListeners);
        }
        UserStore.runOnMainThread(new NotifyExperimentsProcessedTask(this, localListeners));
    }

    void notifyUnenrolled(Candidate current, Apptimize.UnenrollmentReason reason) {

        // The listener is read under the lock and used outside it. With no listener set, no test
        // info is built and nothing is posted.
        Apptimize.OnTestEnrollmentChangedListener localEnrollmentListener;
        synchronized (this) {
            localEnrollmentListener = enrollmentListener;
        }

        if (localEnrollmentListener != null) {
            final ApptimizeTestInfo apptimizeTestInfo = buildTestInfo(current);
            UserStore.runOnMainThread(new NotifyUnenrolledTask(this, localEnrollmentListener, apptimizeTestInfo, reason));
        }

    }

    void notifyEnrolled(Candidate current) {

        // Same pattern as notifyUnenrolled, but posts an enrollment task with no reason.
        Apptimize.OnTestEnrollmentChangedListener localEnrollmentListener;
        synchronized (this) {
            localEnrollmentListener = enrollmentListener;
        }

        if (localEnrollmentListener != null) {
            final ApptimizeTestInfo apptimizeTestInfo = buildTestInfo(current);
            UserStore.runOnMainThread(new NotifyEnrollmentTask(this, localEnrollmentListener, apptimizeTestInfo));
        }

    }

    final synchronized Element getEvalContext() {
        // Defaults to 0 when there is no current state. Otherwise the enrollment index is taken
        // from the current state's data.
        int lastEnrollmentIndex = 0;
        if (getCurrentResult() != null){
            lastEnrollmentIndex = getCurrentResult().getData().getEnrollmentIndex();
        }
        // Snapshots config, user and device attributes, feature flags, event history, environment
        // keys and the session id into one Element for evaluation.
        return new Element(
                config,
                getUserAttributes(),
                getDeviceAttributes(),
                getFeatureFlags(),
                getEventHistory(),
                getEnvironmentKeys(),
                sessionInfo.getSessionId(), lastEnrollmentIndex);
    }

    /**
     * Add the experiment id to the persisted set of ids and re-evaluate the experiments.
     *
     * @param experimentId Id of the experiment to add.
     */
    public synchronized void addExperimentId(Long experimentId) {
        if (shutdown) { return; }

        // Adding an id that is already present leaves the set unchanged, but the refresh and
        // persist below still run.
        this.experimentIds.add(experimentId);
        // Empty attribute maps mean only the changed id set drives this re-evaluation.
        this.refreshExperiments(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
        // Persisting after the refresh writes the new id set into the stored context; with no
        // stored context, persistState only logs.
        persistState();
    }

    /**
     * Remove the experiment id from the persisted set of ids and re-evaluate the experiments.
     *
     * @param experimentId id of the experiment to clear
     */
    public synchronized void removeExperimentId(Long experimentId) {
        if (shutdown) { return; }

        // Removing an absent id is a no-op on the set, yet evaluation and persistence still run.
        this.experimentIds.remove(experimentId);
        this.refreshExperiments(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
        persistState();
    }

    /**
     * Clear the persisted set of experiment ids and re-evaluate the experiments.
     */
    public synchronized void clearExperimentIds() {
        if (shutdown) { return; }

        // Clears every id, then re-evaluates and persists the empty set.
        this.experimentIds.clear();
        this.refreshExperiments(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
        persistState();
    }

    /**
     * Adds to a copy-on-write list; nothing else in this class reads it.
     */
    public synchronized void addSnapshotListener(ShutdownListener listener){
        snapshotListeners.add(listener);
    }

    public synchronized void addExperimentListener(SyncEventListener listener){
        // Listeners added here receive participation and tracked-event callbacks.
        experimentListeners.add(listener);
    }

    /**
     * Persist the experimentIds to the PersistentStore.
     */
    public synchronized void persistState() {
        if (shutdown) { return; }

        ExperimentContext storedInfo = store.getContext();
        // Nothing is created when no context is stored; the ids live only in memory until one
        // exists.
        if (storedInfo == null) {
            AppLogger.logInfo(TAG, strings[36]);
            return;
        }
        // withExperimentIds yields the context that is then written back through setContext.
        ExperimentContext update = storedInfo.withExperimentIds(experimentIds);
        store.setContext(update);
    }

    /**
     * Persist the customer user id held by the settings to the PersistentStore.
     */
    public synchronized void persistCustomerUserId() {
        if (shutdown) {
            return;
        }

        ExperimentContext storedInfo = store.getContext();
        // As in persistState, a missing stored context is only logged.
        if (storedInfo == null) {
            AppLogger.logInfo(TAG, strings[68]);
            return;
        }
        // Reads the id through getCustomerUserId, so it stores whatever setCustomerUserId last
        // assigned.
        ExperimentContext update = storedInfo.withCustomerUserId(getCustomerUserId());
        store.setContext(update);
    }

    /**
     * @return the version of the stored experiment context, or null if none is stored.
     */
    public synchronized Long getCurrentVersion() {
        ExperimentContext current = store.getContext();
        // Null means no experiment context has been stored yet.
        if (current != null) {
            return current.getVersion();
        }
        return null;
    }

    /**
     * Handles a version increment. While the SDK state is inactive the increment is forwarded to the
     * version listener; otherwise it is added to the nesting depth and pending state is applied once
     * the depth returns to zero.
     *
     * @param versionIncrement
     */
    void onVersionChanged(Integer versionIncrement) {
        try {
            AppLogger.logVerbose(TAG, strings[30] + versionIncrement);
            // While the settings report disabled, the increment goes to the binding under
            // strings[28] and nestingDepth is left unchanged.
            if (!sdkState.getSettings().isEnabled()) {
                versionListener.invoke(strings[28], versionIncrement);
            } else {
                // Increments accumulate. For example, +1, +1, -1, -1 moves the depth through 1, 2,
                // 1, 0, and only the last step flushes.
                nestingDepth += versionIncrement;
                AppLogger.logVerbose(TAG, strings[29] + nestingDepth);
                // Only an exact return to zero applies pending state. Any other depth, including a
                // negative one, leaves the pending state waiting.
                if (nestingDepth == 0) {
                    // The lock is held only around flushIfReady, so the depth arithmetic above
                    // runs without it.
                    synchronized (this) {
                        snapshotHolder.flushIfReady();
                    }
                }
            }
        } catch (final RuntimeException e) {
            throw e;
        }
    }

    @Override
    public synchronized long getTimestamp() {
        // The int depth is widened to long to satisfy the SyncTarget contract.
        return nestingDepth;
    }

    /**
     * This callback and the two after it are required by SyncTarget but do nothing in this class.
     */
    @Override
    public void onRequestHandled() {}

    @Override
    public void onStart() {}

    @Override
    public void onStop() {}

    public void registerHandler(AppStateObservable registry) {
        // The AppStateListener holds this manager, so app state changes reach it through the
        // registry.
        registry.addCallback(new AppStateListener(this));
    }

    //==============================================================================================
    // ResultsV3 Dispatch
    //==============================================================================================

    public void removeItems(List<PathStep> queuedEvents) {
        // Not synchronized; after the shutdown check it passes the queued events straight to the
        // dispatcher.
        if (shutdown) { return; }

        eventQueue.onMessages(queuedEvents);
    }

    public void addItems(List<PathStep> toAdd) {
        if (shutdown) { return; }

        // Like removeItems, it forwards directly to the dispatcher without the lock.
        eventQueue.sendMessages(toAdd);
    }

    /**
     * Looks up a named variable. Returns the enrolled variable if there is one, otherwise the
     * default variable, or null.
     *
     * @param name the name the developer has specified for the experiment
     * @return the variable for the given name, or null.
     */
    public KeyedVariable getExperiment(String name) {
        if (shutdown) { return null; }

        // Captured inside the lock so the finally block can notify participation after the lock is
        // released.
        Long variantId = null;
        try {
            synchronized (this) {
                ExperimentConfig snapshot = getSnapshot();
                if (snapshot != null) {
                    Map<String, Long> map = snapshot.getVariantIdsByName();
                    variantId = map.get(name);
                    // An enrolled variable for the name wins over the pending one.
                    KeyedVariable variable = snapshot.getVariantsByName().get(name);
                    if (variable != null) {
                        return variable;
                    }

                    // Falls back to the pending variable and logs a type-specific warning when one
                    // exists. It may still return null.
                    KeyedVariable control = snapshot.getPendingVariants().get(name);
                    if (control != null) {
                        if (control instanceof BooleanVariable) {
                            AppLogger.logWarning(TAG, strings[45] + StringUtils.quote(name) + strings[42]);
                        } else {
                            AppLogger.logWarning(TAG, strings[43] + StringUtils.quote(name) + strings[44]);
                        }
                    }
                    return control;
                }
                return null;
            }
        } finally {
            // Participation is reported whenever the name maps to a variant id, whether the
            // enrolled or the pending variable was returned.
            if (variantId != null) {
                notifyParticipation(variantId);
            }
        }
    }

    private void notifyParticipation(long eid) {
        // Called outside the instance lock and relies on the copy-on-write list for safe
        // iteration.
        for (SyncEventListener listener : experimentListeners) {
            listener.onParticipation(eid);
        }
    }

    private void notifyTracked(String name, EventAttributes metricType, Map<String, Object> metadata) {
        // Delivers each tracked event to every experiment listener with its type and metadata.
        for (SyncEventListener listener : experimentListeners) {
            listener.onEvent(name, metricType, metadata);
        }
    }

    private void updateEnrollment(Long key, boolean enrolling) {
        Candidate candidate = null;
        Apptimize.OnExperimentRunListener localRunListener = null;
        Apptimize.OnTestRunListener localTestRunListener = null;
        // The candidate and both listeners are gathered under the lock. The main-thread posts
        // below happen after it is released.
        synchronized (this) {
            ExperimentConfig snapshot = getSnapshot();
            if (snapshot == null) {
                return;
            }
            localRunListener = this.experimentRunListener;
            localTestRunListener = this.testRunListener;
            // Only ExperimentData snapshots can produce a candidate; other data leaves candidate
            // null and the method returns after the block.
            if (snapshot.getSnapshot().getData() instanceof ExperimentData) {
                ExperimentData experimentData = (ExperimentData) (snapshot.getSnapshot().getData());
                candidate = experimentData.getCandidate(key);
                if (enrolling) {
                    // The external test-changed hook fires only for a real enrollment, not when an
                    // enrollment is repeated.
                    notifyTestChanged(candidate);
                }
            }
        }

        // A missing candidate means no trace and no listener callback.
        if (candidate == null)
            return;
        CallTracer.trace(strings[4] + enrolling + strings[2] + (localRunListener != null ? strings[1] : strings[3]) + " " + candidate.getTestId() + "" + candidate.getTestName() + "" + candidate.getVariantName());

        if (localRunListener != null) {
            // The run listener receives the raw candidate, while the test-run listener receives a
            // built ApptimizeTestInfo.
            UserStore.runOnMainThread(new NotifyExperimentRunTask(this, localRunListener, candidate, enrolling));
        }

        if (localTestRunListener != null) {
            final ApptimizeTestInfo apptimizeTestInfo = buildTestInfo(candidate);
            UserStore.runOnMainThread(new NotifyTestRunTask(this, localTestRunListener, apptimizeTestInfo, enrolling));
        }
    }

    /**
     * Enrolls the user in the named test if it has an enrolled variable and records the enrollment
     * once.
     */
    public synchronized void forceEnroll(String name) {
        if (shutdown) { return; }

        ExperimentConfig snapshot = getSnapshot();
        if (snapshot == null) {
            return;
        }

        // Name to variant id. Unknown names stop here.
        final Long key = snapshot.getVariantIdsByName().get(name);
        if (key == null) {
            return;
        }

        // A candidate must exist in the current or snapshot data for the key.
        Candidate candidate = findTest(key);
        if (candidate == null) {
            return;
        }

        // Only names with an enrolled variable qualify; pending-only names are never
        // force-enrolled.
        if (snapshot.getVariantsByName().containsKey(name)) {
            // putIfAbsent's result becomes the enrolling flag, so only the first time this key is
            // stored counts as an enrollment for listeners.
            boolean enrolling = enrollmentTracker.putIfAbsent(key, candidate.getVariantIndex(), sdkState.getClock().now());
            updateEnrollment(key, enrolling);
            // Recording is guarded by trackedIds, so a repeated forceEnroll within a session still
            // notifies listeners but records only once.
            if (trackedIds.add(key)) {
                // Tracing runs only while a CallTracer is active.
                if (CallTracer.current != null) {
                    CallTracer.trace(strings[41] + key + "" + candidate.getTestName() + "" + candidate.getVariantName());
                }
                // Records the enrollment, queues its Id, writes the TEST attributes and schedules
                // an upload.
                this.metricRecorder.recordEnrollment(key);
                this.eventQueue.addItem(snapshotOf(key));
                registerTestKeys(key);
                tracker.scheduleUpload();
            }
        }
    }

    private Candidate findTest(long key) {
        // The holder's current state is preferred. The current snapshot's context is used only
        // when that is null.
        ExperimentContext snapshotInfo = snapshotHolder.getCurrentState();

        // fall back to the context of the current snapshot
        if (snapshotInfo == null) {
            snapshotInfo = getSnapshot().getSnapshot();
            if (snapshotInfo == null) {
                return null;
            }
        }

        StateNode data = snapshotInfo.getData();
        // Data of any other type has no candidates, so null is returned.
        if (!(data instanceof ExperimentData)) {
            return null;
        }

        ExperimentData experimentData = (ExperimentData) data;
        return experimentData.getCandidate(key);
    }

    Id snapshotOf(long key) {
        Candidate candidate = findTest(key);

        // An unknown key still yields an Id, built from the key with -1 for both variant id and
        // index. For example, key 7 gives (7, -1, -1).
        if (candidate == null) {
            return new Id(key, -1L, -1L);
        }
        // A found candidate supplies its test id, variant id and variant index instead of the key.
        return new Id(candidate.getTestId(), candidate.getVariantId(), candidate.getVariantIndex());
    }

    private void registerTestKeys(long key) {
        Candidate candidate = findTest(key);

        if (candidate == null) {
            return;
        }

        // A variant index of -1 writes no TEST attributes.
        if (candidate.getVariantIndex() != -1) {
            // Two TEST attribute names are built: one from the key and variant id, one from the
            // test key and variant id.
            final String weight = key + "" + candidate.getVariantId();

            final String attribute = candidate.getTestKey() + "" + candidate.getVariantId();
            // Both attributes are written with the variant index when either is missing. When both
            // exist, only a verbose log is written.
            if (attributeStore.get(EventTarget.TEST, weight) == null
                || attributeStore.get(EventTarget.TEST, attribute) == null) {
                AppLogger.logVerbose(TAG,
                    strings[58] + weight + strings[61] + attribute + strings[60] + candidate.getVariantIndex());
                // These writes go through setAttributes at TEST level, which never triggers
                // notifyChanged, so they do not re-evaluate experiments.
                this.setAttribute(EventTarget.TEST, weight, new Integer(candidate.getVariantIndex()));
                this.setAttribute(EventTarget.TEST, attribute, new Integer(candidate.getVariantIndex()));
            } else {
                AppLogger.logVerbose(TAG, strings[59]);
            }
        }
    }

    public void recordParticipation(final long id) {
        // After shutdown, the attempt is only logged.
        if (shutdown) {
            Assertions.log(strings[67] + id);
            return;
        }

        Assertions.log(strings[66] + id);

        synchronized (this) {
            // A repeat within the session records nothing. If the id is still enrolled, listeners
            // get a non-enrolling run. The early return also skips notifyParticipation in the
            // finally below.
            if(!trackedIds.add(id)) {
                Assertions.log(strings[63], id);

                if (getEnrolledIds().contains(id)) {
                    Assertions.log(strings[65], id);
                    this.updateEnrollment(id, false);
                }

                return;
            }
        }

        try {
            synchronized (this) {
                // The enrollment is recorded for every first-time id, enrolled or not.
                this.metricRecorder.recordEnrollment(id);

                // Only enrolled ids are queued, stamped in the enrollment tracker, reported to
                // listeners and given TEST attributes.
                if (getEnrolledIds().contains(id)) {
                    Assertions.log(strings[64], id);
                    this.eventQueue.addItem(snapshotOf(id));

                    Candidate candidate = findTest(id);
                    boolean enrolling = false;
                    if (candidate != null) {
                        // With no candidate, enrolling stays false and the enrollment tracker is
                        // not touched.
                        enrolling = enrollmentTracker.putIfAbsent(id, candidate.getVariantIndex(), sdkState.getClock().now());
                    }
                    updateEnrollment(id, enrolling);

                    registerTestKeys(id);
                }
                // An upload is scheduled for every first-time id, even one that is not enrolled.
                tracker.scheduleUpload();
            }
        } finally {
            // Participation listeners are notified even if recording throws.
            notifyParticipation(id);
        }
    }

    public void recordDoubleMetric(String metricName, double value) {
        if (shutdown) { return; }

        synchronized (this) {
            // Adds the given value rather than 1. The same value goes into the metadata under
            // strings[50].
            this.metricRecorder.increment(metricName, value);

            Map<String, Object> metadata = new HashMap<String, Object>();
            metadata.put(strings[50], value);

            this.eventQueue.trackEvent(metricName, EventAttributes.METRIC, metadata);
            notifyTracked(metricName, EventAttributes.METRIC, metadata);
            tracker.scheduleUpload();
        }
    }

    public void recordMetric(final String metricName) {
        if (shutdown) { return; }

        synchronized (this) {
            // Counts one occurrence and sends empty metadata.
            this.metricRecorder.increment(metricName, 1.0);
            HashMap<String, Object> metadata = new HashMap<String, Object>();
            this.eventQueue.trackEvent(metricName, EventAttributes.METRIC, metadata);
            notifyTracked(metricName, EventAttributes.METRIC, metadata);
            tracker.scheduleUpload();
        }
    }

    public void trackWithType(String name, EventAttributes type, Map<String, Object> metadata) {

        if (shutdown) { return; }

        if (CallTracer.current != null) {
            // Tracing happens before the null check, with strings[47] standing in for a null name.
            CallTracer.trace(strings[49] + type + strings[46] + (name == null ? strings[47] : name) + "");
        }

        if (name == null) {
            // A null name throws after tracing, but before any listener or recorder sees the
            // event.
            throw new NullPointerException(strings[48]);
        }

        // Listeners are told before the lock is taken and before recording.
        notifyTracked(name, type, metadata);

        synchronized (this) {
            // INTERNAL and SYSTEM events skip the metric counter but still reach the dispatcher
            // below.
            if (type != EventAttributes.INTERNAL && type != EventAttributes.SYSTEM) {
                // The counter key is the type's V3 prefix plus buildMetricKey's result.
                String eventName = type.getV3Prefix() + buildMetricKey(name, type, metadata);
                this.metricRecorder.increment(eventName, 1.0);
            }

            this.eventQueue.trackEvent(name, type, metadata);
            tracker.scheduleUpload();
        }
    }

    private static String buildMetricKey(String name, EventAttributes type, Map<String, Object> metadata) {
        // Only VIEW and ACTION keys are built from metadata; every other type uses the name as
        // given, and the name is ignored for these two.
        if (type == EventAttributes.VIEW || type == EventAttributes.ACTION) {
            String eventName = "";

            // The key is built by appending metadata values in a fixed order. Separators from the
            // string table are inserted only when something is already in the key.
            if (metadata.containsKey(strings[19])) {
                eventName = eventName + metadata.get(strings[21]);
            }

            // The metadata value under strings[13] selects which of two optional parts is
            // appended; only one of the two branches can contribute.
            if (strings[27].equals(metadata.get(strings[13]))) {
                if (metadata.containsKey(strings[15])) {
                    if (eventName.length() > 0) {
                        eventName = eventName + strings[25];
                    }
                    eventName = eventName + metadata.get(strings[16]);
                }
            } else if (strings[14].equals(metadata.get(strings[22])) && metadata.containsKey(strings[12])) {
                if (eventName.length() > 0) {
                    eventName = eventName + strings[23];
                }
                eventName = eventName + metadata.get(strings[26]);
            }

            // The last part gets a separator when the key already has content; otherwise the value
            // is used alone.
            if (metadata.containsKey(strings[24])) {
                if (eventName.length() > 0) {
                    eventName = eventName + strings[17]+ metadata.get(strings[18])+ "";
                } else {
                    eventName = eventName +  metadata.get(strings[20]);
                }
            }
            return eventName;
        }
        return name;
    }

    public void trackWithProperties(String name, Map<String, Object> properties) {
        if (shutdown) { return; }

        synchronized (this) {
            // Properties go to the dispatcher only; no metric counter or listener is touched.
            this.eventQueue.logEvent(name, properties);
            tracker.scheduleUpload();
        }

    }

    /**
     * Records a conversion event.
     *
     * @param conversionEvent Conversion event to be recorded
     */
    public void trackConversion(String conversionEvent) {
        if (shutdown) { return; }

        HashMap<String,Object> metadata = new HashMap<String, Object>();
        // As in trackWithType, listeners hear about the conversion before the lock is taken.
        notifyTracked(conversionEvent, EventAttributes.METRIC, metadata);

        synchronized (this) {
            // Conversions are counted as METRIC events with a count of one.
            this.metricRecorder.increment(conversionEvent,1.0);
            this.eventQueue.trackEvent(conversionEvent, EventAttributes.METRIC, metadata);
            tracker.scheduleUpload();
        }
    }

    /**
     * Records a numeric value.
     *
     * @param name    Name of the value being recorded
     * @param average The value to record
     */
    public void recordValue(String name, double average) {
        if (shutdown) { return; }

        synchronized (this) {
            // Uses recordValue rather than increment. The value also goes into the metadata under
            // strings[5].
            this.metricRecorder.recordValue(name, average);

            Map<String, Object> metadata = new HashMap<String, Object>();
            metadata.put(strings[5], average);
            this.eventQueue.trackEvent(name, EventAttributes.METRIC, metadata);
            notifyTracked(name, EventAttributes.METRIC, metadata);
            tracker.scheduleUpload();
        }
    }
    /**
     * Upload any pending events to the tracking server.
     */
    public void sendPendingEvents() {
        if (shutdown) { return; }

        ExperimentContext snapshotInfo;
        ResultsV3 currentResults;
        Map<String, Object> startStateSnapshot;
        Map<String, Object> dynamicStateSnapshot;
        long lastUploadTime;
        List<JSONObject> pendingEvents;
        List<String> tests;
        // Everything needed for the upload is captured under the lock. The network call below runs
        // without it.
        synchronized (this) {
            snapshotInfo = snapshotHolder.getCurrentState();
            // With no current state there is nothing to report; a debug log is written and the
            // method returns.
            if (snapshotInfo == null) {
                AppLogger.logDebug(TAG, strings[69]);
                return;
            }
            currentResults = metricRecorder.currentEvent();
            startStateSnapshot = attributeStore.getInitialAttributes();
            dynamicStateSnapshot = attributeStore.getUserAttributes();
            lastUploadTime = metricRecorder.getLastUploadTime();
            pendingEvents = eventQueue.loadStoredEvents();

            StateNode state = snapshotInfo.getData();
            tests = state.getTests();
            // A null or empty test list also ends the upload before any connection is made.
            if (tests == null || tests.size() == 0) {
                AppLogger.logDebug(TAG, strings[70]);
                return;
            }
        }
        // Called outside the lock so the upload does not hold the instance lock during network
        // I/O.
        HttpURLConnection connection = tracker.send(tests, snapshotInfo, currentResults, startStateSnapshot, dynamicStateSnapshot, lastUploadTime, pendingEvents, getSnapshot());
        // A null connection skips both marking the results uploaded and sending the stored events.
        if (connection != null) {
            // Marks the results captured before the send, not whatever is current now.
            this.metricRecorder.markUploaded(currentResults);
            this.eventQueue.sendToServer(pendingEvents, connection);
        }
    }

    /**
     * Stops event handling and releases the dispatcher, recorder and tracker.
     */
    public synchronized void shutdown() {
        // The flag is set first, so entry points that check it return early while the dispatcher,
        // recorder and tracker are being released.
        shutdown = true;

        eventQueue.reset();
        metricRecorder.close();
        tracker.stop();
    }

    /**
     * @return a list of the current ConfigEntry values.
     */
    public synchronized List<ConfigEntry> getExperiments() {
        // Returns a fresh empty list after shutdown or when no snapshot exists.
        if (shutdown) {
            return new ArrayList<ConfigEntry>();
        }

        ExperimentConfig snapshot;
        snapshot = snapshotHolder.getSnapshot();
        if (snapshot == null) {
            return new ArrayList<ConfigEntry>();
        }
        return snapshot.getExperiments();
    }

    public synchronized ExperimentContext getCurrentResult() {
        // Returns the holder's current state without copying it.
        return snapshotHolder.getCurrentState();
    }

    public synchronized void setUserAttributes(Map<String, Object> attributes) {
        // Writes the user group through setAttributes, so a change re-evaluates experiments.
        setAttributes(EventTarget.USER, attributes);
    }

    public synchronized void setAttribute(EventTarget level, String key, Object value) {
        // The key and value are wrapped in a SetAttributeTask, which is passed as the attribute
        // map.
        setAttributes(level, new SetAttributeTask(this, key, value));
    }

    public synchronized void setAttributes(EventTarget level, Map<String, Object> attributes) {
        if (shutdown) { return; }

        // changed reports whether the stored group differs after the update.
        boolean changed = attributeStore.update(level, attributes);
        // A TEST-level change never triggers re-evaluation; any other changed level does.
        if (changed && level != EventTarget.TEST) {
            notifyChanged(strings[0]);
        }
    }

    public synchronized void refreshFor(EventTarget level) {
        // A single-level shortcut for refreshAll.
        refreshAll(Arrays.asList(level));
    }

    public synchronized void refreshAll(List<EventTarget> levels) {
        if (shutdown) { return; }

        // Clears each listed level, then re-evaluates only once at the end.
        for(EventTarget level : levels) {
            attributeStore.clear(level);
        }
        notifyChanged(strings[71]);
    }

    private synchronized void notifyChanged(String debugMessage) {
        ExperimentContext snapshotInfo = snapshotHolder.getCurrentState();
        // Re-evaluates only when the current state holds ExperimentData. The DebugLogTask logs the
        // message when processing completes.
        if (snapshotInfo != null && snapshotInfo.getData() instanceof ExperimentData)
        refreshExperimentsWith(
            Collections.<String, Object>emptyMap(),
            Collections.<String, Object>emptyMap(), new DebugLogTask(this, debugMessage));
    }

    private synchronized void initReflection() {
        try {
            // Looks up an optional class and two static-style methods by name from the string
            // table.
            Class<?> c = Class.forName(strings[55]);
            trackMethod = c.getDeclaredMethod(strings[53], String.class, Map.class);
            trackArrayMethod = c.getDeclaredMethod(strings[54], String.class, String[].class);
            AppLogger.logInfo(TAG, strings[52]);
        } catch (ClassNotFoundException e) {
            AppLogger.logInfo(TAG, strings[56]);
        } catch (NoSuchMethodException e) {
            AppLogger.logError(TAG, strings[57]);
        }
    }

    /**
     * Tell the Apptimize SDK that the provided test has new state.
     *
     * @param test The {@link Candidate} that has a new state.
     */
    public synchronized void notifyTestChanged(Candidate test) {
        // Stops when either reflective method is missing or reflection is turned off.
        if (trackMethod == null || trackArrayMethod == null || !reflectionEnabled) return;

        try {
            String metricName = strings[7];
            String testPredicate = test.getTestName();
            String variantPredicate = test.getVariantName();
            Map<String, Object> propertiesMap = new HashMap<String, Object>();
            propertiesMap.put(strings[9], test.getTestName());
            propertiesMap.put(strings[11], test.getVariantName());
            propertiesMap.put(strings[8], testPredicate + "" + variantPredicate);

            // Invoked with a null receiver, so the target method must be static. It receives the
            // metric name and a map of test name, variant name and their combination.
            trackMethod.invoke(null, metricName, propertiesMap);

            // Collects a name-and-variant string for every test the user has participated in, then
            // passes the whole list as a String array.
            final Map<String, ApptimizeTestInfo> testInfos = getTestInfos();
            final ArrayList<String> enrolledVariantsArray = new ArrayList<String>();
            for (final String testName : testInfos.keySet()) {
                final ApptimizeTestInfo testInfo = testInfos.get(testName);
                if (testInfo.userHasParticipated()) {
                    enrolledVariantsArray.add(testInfo.getTestName() + "" + testInfo.getEnrolledVariantName());
                }
            }

            trackArrayMethod.invoke(null, metricName, enrolledVariantsArray.toArray(new String[enrolledVariantsArray.size()]));
        } catch (IllegalAccessException e) {
            AppLogger.logError(TAG, strings[6]);
        } catch (InvocationTargetException e) {
            AppLogger.logError(TAG, strings[10]);
        }
    }

    private ApptimizeTestInfo buildTestInfo(Candidate candidate) {
        Long testId = candidate.getTestId();
        final Date testStartedDate;
        // A missing start time yields a null date instead of the epoch.
        if (candidate.getStartTime() != null) {
            testStartedDate = new Date(candidate.getStartTime());
        } else {
            testStartedDate = null;
        }

        final Date previousParticipationDate;
        // First-seen times are keyed by variant id. With no entry, the previous participation date
        // is null.
        final Map<Long, Long> enrollmentData = enrollmentTracker.getFirstSeen();
        if (enrollmentData.containsKey(candidate.getVariantId())) {
            previousParticipationDate = new Date(enrollmentData.get(candidate.getVariantId()));
        } else {
            previousParticipationDate = null;
        }

        String testExposures = testId + "" + candidate.getVariantId();
        // The exposure count is read from a TEST attribute keyed by test id and variant id, and
        // defaults to 0 when absent.
        Integer exposureTimes = (Integer) attributeStore.get(EventTarget.TEST, testExposures);
        if (exposureTimes == null) {
            exposureTimes = 0;
        }

        // The enrolled flag comes from whether the enrollment tracker contains the variant id. The
        // current customer user id and api key are attached.
        return new ApptimizeTestInfo(
                candidate.getTestName(),
                candidate.getTestKey(),
                candidate.getTestLabel(),
                candidate.getVariantName(),
                testId,
                testStartedDate,
                previousParticipationDate,
                enrollmentTracker.contains(candidate.getVariantId()),
                candidate.getVariantId(),
                candidate.getVariantIndex(),
                exposureTimes,
                getCustomerUserId(),
                getApiKey()
        );
    }

    /**
     * Return a map of test names to ApptimizeTestInfo test data objects.
     * @return A map of test names to ApptimizeTestInfo data objects.
     */
    public synchronized Map<String, ApptimizeTestInfo> getTestInfos() {
        Map<String, ApptimizeTestInfo> testInfoMap = new HashMap<String, ApptimizeTestInfo>();

        ExperimentContext snapshotInfo = snapshotHolder.getCurrentState();
        // Without a current state, or when the data is not ExperimentData, an empty unmodifiable
        // map is returned.
        if (snapshotInfo == null) {
            return Collections.unmodifiableMap(testInfoMap);
        }
        StateNode data = snapshotInfo.getData();
        if (!(data instanceof ExperimentData)) {
            return Collections.unmodifiableMap(testInfoMap);
        }
        ExperimentData experimentData = (ExperimentData) data;

        // Walks only enrolled ids. Ids without a candidate are logged and skipped.
        for (Long testId : getEnrolledIds()) {
            Candidate candidate = experimentData.getCandidate(testId);
                if (candidate == null) {
                    // an enrolled id may have no candidate in the current data; skip it
                    AppLogger.logError(TAG, strings[31] + testId + strings[32]);
                    continue;
                }

            ApptimizeTestInfo testInfo = buildTestInfo(candidate);

            // Keyed by test name, so a later candidate with the same name replaces an earlier one.
            testInfoMap.put(candidate.getTestName(), testInfo);
        }

        return Collections.unmodifiableMap(testInfoMap);
    }

    /**
     * Returns a map of test ids to metadata maps about each test.
     *
     * @return Map of test ids to the related test metadata.
     */
    public synchronized Map<Long, Map<String, Object>> getTestAttributes() {
        final Map<Long, Map<String, Object>> testsMap = new HashMap<Long, Map<String, Object>>();
        final ExperimentContext snapshotInfo = snapshotHolder.getCurrentState();

        if (snapshotInfo == null) {
            return Collections.unmodifiableMap(testsMap);
        }

        final StateNode data = snapshotInfo.getData();
        if (!(data instanceof ExperimentData)) {
            return Collections.unmodifiableMap(testsMap);
        }

        final ExperimentData td = (ExperimentData) data;
        final List<Candidate> candidates = td.getCandidates();

        // Covers every candidate, enrolled or not. Each entry holds the test id, variant name,
        // test key and test name.
        for (Candidate candidate : candidates) {
            final Map<String, Object> testMap = new HashMap<String, Object>();

            testMap.put(strings[40], candidate.getTestId());
            testMap.put(strings[39], candidate.getVariantName());
            testMap.put(strings[38], candidate.getTestKey());
            testMap.put(strings[37], candidate.getTestName());

            // Keyed by test id, with each inner map wrapped unmodifiable. A duplicate test id
            // keeps the last candidate.
            testsMap.put(candidate.getTestId(), Collections.unmodifiableMap(testMap));
        }

        return Collections.unmodifiableMap(testsMap);
    }

    public synchronized void setCustomerUserId(String customerUserId) {
        try {
            // An equal id does nothing, so no unenrollment or refresh is triggered.
            if (!ExceptionFormatter.areEqual(this.customerUserId, customerUserId)) {
                // unenroll the previous user from tests
                ExperimentConfig snapshot = snapshotHolder.getSnapshot();
                // Runs while customerUserId still holds the old value, so the test info built in
                // notifyUnenrolled reports the previous user.
                unenrollAll(snapshot);

                this.customerUserId = customerUserId;
                // The dispatcher and the snapshot holder learn the new id before the user-level
                // groups are cleared.
                this.eventQueue.trackUserId(customerUserId);

                snapshotHolder.setUserKey(customerUserId);
                // Clears every user-level attribute group and re-evaluates once.
                refreshAll(Arrays.asList(EventTarget.USER, EventTarget.USER_COMPUTED, EventTarget.USER_PROFILE, EventTarget.USER_SESSION, EventTarget.USER_HISTORY));

                // With null as the old snapshot, enrollment changes are reported from the new
                // snapshot alone.
                switchSnapshot(null, snapshotHolder.getSnapshot());
            }
        } catch (RuntimeException e) {
            throw e;
        }
    }

    public String getCustomerUserId() {
        // Not synchronized; it reads the field directly.
        return this.customerUserId;
    }

    public String getApiKey() { return this.apiKey; }

    /**
     * Associate a listener with Apptimize library.
     *
     * @param listener implemented OnExperimentRunListener.
     */
    public synchronized void setExperimentRunListener(Apptimize.OnExperimentRunListener listener) {
        // The next updateEnrollment reads the new value under the lock.
        this.experimentRunListener = listener;
    }

    /**
     * Associate a TestRunListener with Apptimize library.
     *
     * @param listener implemented OnTestRunListener.
     */
    public synchronized void setTestRunListener(Apptimize.OnTestRunListener listener) {
        this.testRunListener = listener;
    }

    /**
     * Associate a enrollmentListener with Apptimize library.
     *
     * @param listener implemented OnTestEnrollmentChanged.
     */
    public synchronized void setEnrollmentListener(Apptimize.OnTestEnrollmentChangedListener listener) {
        // notifyEnrolled and notifyUnenrolled read this listener under the lock.
        this.enrollmentListener = listener;
    }

    public synchronized void addProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        // Applies to the next notifyProcessed call, which copies the list.
        this.processedListeners.add(listener);
    }

    public synchronized void removeProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        this.processedListeners.remove(listener);
    }

    final synchronized Set<Long> getEnrolledIds() {
        // The enrolled ids come from snapshotHolder, not from experimentIds.
        return snapshotHolder.getIds();
    }

    public synchronized AttributeSource getConfig() {
        return config;
    }

    /**
     * Provides access to the snapshot holding the current experiment configuration.
     *
     * @return the active experiment configuration
     */
    public synchronized ExperimentConfig getSnapshot() {
        return snapshotHolder.getSnapshot();
    }

    public synchronized Map<String, Object> getUserAttributes() {
        // User attributes are wrapped unmodifiable.
        return Collections.unmodifiableMap(attributeStore.getUserAttributes());
    }

    public synchronized Map<String, Object> getDeviceAttributes() {
        // Device attributes are returned as the store gives them, without an unmodifiable wrapper.
        return attributeStore.getDeviceAttributes();
    }

    /**
     * Returns a map of the attributes selected by the filter.
     * @param filter
     * @return
     */
    public synchronized Map<String, Object> getAttributesFor(EntryFilter filter) {
        // Delegates to the store's filter for the given EntryFilter.
        return attributeStore.filter(filter);
    }

    /**
     * Returns a map of the attributes for the given level.
     * @param level
     * @return
     */
    public synchronized Map<String, Object> getAttributeGroup(EventTarget level) {
        return attributeStore.getGroup(level);
    }

    public synchronized Map<String, Boolean> getFeatureFlags() {
        // Wraps the flags unmodifiable, as getEvalContext passes them into the Element.
        return Collections.unmodifiableMap(featureFlags.getFlags());
    }

    /**
     * Returns a map of the available keys and their subkeys.
     * @return
     */
    public synchronized Map<String, Set<String>> getEnvironmentKeys() {
        return Collections.unmodifiableMap(propertySource.getKeys());
    }

    public synchronized List<Map<String, Object>> getEventHistory() {
        // History comes from attributeSource, not from attributeStore.
        return Collections.unmodifiableList(attributeSource.getHistory());
    }

    public static Map<String, Object> getAttributeMap(AttributeStore attributeStore, EventTarget level) {
        // Static counterpart of getAttributeGroup for any store, taken without the instance lock.
        return attributeStore.getGroup(level);
    }

}
