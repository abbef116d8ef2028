/*
 * Keeps experiment state in step between a default context store and a pending one, and turns
 * stored or incoming experiment data into a snapshot of active variants, actions and ids. New data
 * arrives through enqueueEvent or enqueueOrApply, which either just stores a context or runs a
 * preprocessing task carrying an ApplyNewMetaDataTask; processPending does the same for whatever
 * context the current store holds. applyResult walks the configuration through several visitor
 * chains, schedules the next refresh from the collected TTL and replaces the snapshot. Snapshot
 * changes are announced on the executor's default pool and, when a method binding exists,
 * dispatched with a checksum of the snapshot. Most methods synchronize on the instance, which
 * guards currentStore, snapshot and refreshCount.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Adler32;

import org.json.JSONException;

import lombok.SneakyThrows;

public class StateSyncManager implements SyncTarget {
    /**
     * Read only by processPending, when the current context's data is not ExperimentData and the
     * snapshot is loaded from storage instead.
     */
    private StorageProvider source;
    /**
     * Receives the TTL that applyResult collects, once per applied result.
     */
    private final RefreshScheduler scheduler;

    private final AssignmentTracker assignmentTracker;
    private final ExperimentManager experimentManager;
    private final SdkContext config;

    /**
     * Stays null when building the binding throws NoSuchMethodException, so every dispatch below
     * checks for null first.
     */
    private MethodBinding bridge;

    static final String logTag = StateSyncManager.class.getSimpleName();

    private final String appKey;
    private final String deviceId;
    private String userKey;

    /**
     * hasPendingChanges compares currentStore with this store by reference, so it must keep the
     * same instance for the object's lifetime.
     */
    private final ContextStore defaultStore;
    private final ContextStore pendingStore;

    /**
     * Points at defaultStore or pendingStore; the constructor, onConfigLoaded and
     * fallbackToDefault are the only places that switch it.
     */
    ContextStore currentStore;
    private Clock clock;

    /**
     * Copy-on-write, so listeners can be added while another thread iterates without a
     * ConcurrentModificationException.
     */
    List<Listener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Counts flushIfReady calls made while changes are pending; onConfigLoaded resets it to zero.
     */
    private int refreshCount = 0;
    /**
     * Null until processPending, restoreSnapshot or replaceSnapshot first assigns it; getIds and
     * getTimestamp handle the null case.
     */
    private ExperimentConfig snapshot;
    private final List<ActionListener> observers;

    /**
     * Both factories wrap the same node, observers and callback; runTask uses this notifying
     * variant and runTaskOnce uses the saving one.
     */
    static SdkTask createPendingTask(StateNode c, ListNode<ActionListener> observers, SdkTask callback) {
        return new PreprocessAndNotifyTask(observers, callback, c);
    }

    static SdkTask createTask(StateNode c, ListNode<ActionListener> observers, SdkTask callback) {
        return new PreprocessAndSaveTask(observers, callback, c);
    }

    private void runTask(StateNode stateNode, SdkTask callback) {
        // run() executes on the calling thread, so when called from a synchronized method the
        // whole task runs while holding this object's lock.
        createPendingTask(stateNode, ListNode.fromList(observers), callback).run();
    }

    private void runTaskOnce(StateNode stateNode, SdkTask callback) {
        createTask(stateNode, ListNode.fromList(observers), callback).run();
    }

    public StateSyncManager(ContextStore defaultStore, StorageProvider source, StorageProvider pendingSource, List<ActionListener> observers, ExperimentManager experimentManager, RefreshScheduler scheduler, AssignmentTracker assignmentTracker, String appKey, String userKey, String deviceId, SdkContext sdkContext, Clock wallClock) {
        this.defaultStore = defaultStore;
        this.currentStore = defaultStore;
        this.source = source;
        this.observers = observers;
        this.experimentManager = experimentManager;
        this.scheduler = scheduler;
        this.assignmentTracker = assignmentTracker;
        this.appKey = appKey;
        this.deviceId = deviceId;
        this.config = sdkContext;
        this.clock = wallClock;
        this.setUserKey(userKey);
        AppLogger.logInfo(StateSyncManager.logTag, StateSyncManager.strings[0]);
        // The pending store is built after the other fields are set, so its context can be checked
        // right away.
        pendingStore = new ContextStore(pendingSource, sdkContext, true);
        // a stored pending context takes over from the default store
        if (pendingStore.getContext() != null) {
            // With a stored pending context, hasPendingChanges is true from construction until
            // fallbackToDefault switches back.
            currentStore = pendingStore;
            currentStore.touch();
        }
        try {
            // All three methods are looked up reflectively while the binding is built; any lookup
            // failure leaves bridge null and the object still usable.
            bridge = new BindingBuilder(this).registerMethod(StateSyncManager.strings[2], StateSyncManager.class.getDeclaredMethod("", new Class<?>[] { Map.class, Map.class, Map.class, Map.class, Set.class, Set.class, List.class })).registerMethod(StateSyncManager.strings[1], StateSyncManager.class.getDeclaredMethod("", new Class<?>[0])).registerMethod(StateSyncManager.strings[4], StateSyncManager.class.getDeclaredMethod("", new Class<?>[] { Map.class })).build(sdkContext.getSettings());
        } catch(NoSuchMethodException e) {
            AppLogger.logErrorTaggedWithThrowable(StateSyncManager.logTag, StateSyncManager.strings[3], e);
        }
        this.setUserKey(userKey);
    }

    /**
     * Filled once at class load; every log message and dispatch name below is looked up here by
     * index, 0 through 17.
     */
    private static final String[] strings;
    static {
        String[] encoded = new String[]{
            "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""
        };
        // The decoded array has the same length as the encoded one, so each index used elsewhere
        // must stay below its length.
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    // each character is XOR-ed with a repeating five-value key
    private static String decode(String value) {
        // toCharArray works on a copy, so the input string is left as it was.
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key depends only on position modulo 5; for example index 7 gives 7 % 5 = 2 and
            // uses the value from case 2, and index 10 starts the cycle again at case 0.
            switch (index % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 52;
                    break;
            }
            // XOR with the same key is its own inverse, so applying decode twice to one string
            // returns the input.
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Drops the result only when the current data's version is strictly greater: current 5 and
     * incoming 4 returns early, while incoming 5 or 6 is applied, as is anything when there is no
     * current context. c must be ExperimentData or the cast throws ClassCastException.
     */
    synchronized void applyIfNewer(StateNode c, ResultsV3 results, ExperimentContext context, Set<Long> userIds, Element element) {
        ExperimentContext current = getCurrentState();
        if (current != null && current.getData().getVersion() > c.getVersion()) {
            return;
        }
        applyResult((ExperimentData)c, results, context, userIds, element);
    }

    // the first call while pending touches the store, the second falls back to the default store
    void flushIfReady() {
        // Nothing counts while settings are disabled or no store switch is pending.
        if (!config.getSettings().isEnabled() || !hasPendingChanges()) {
            return;
        }
        refreshCount++;
        // The second call switches back to the default store, which ends the pending state, so
        // later calls return at the first check until onConfigLoaded makes the pending store
        // current again.
        if (refreshCount == 2) {
            fallbackToDefault();
        } else if (refreshCount == 1) {
            currentStore.touch();
        }
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    /**
     * The parameter config shadows the field, so the SDK context is reached through this.config
     * here. The new context is stamped with the executor's current time.
     */
    synchronized void enqueueOrApply(ExperimentData config, String etag, String hash, boolean forceApply, ResultsV3 returnValue, Set<Long> userIds, Element element) {
        ExperimentContext current = currentStore.getContext();
        ExperimentContext context = new ExperimentContext(deviceId, etag, hash, this.config.getExecutor().currentTime(), config, userIds, ExceptionFormatter.getInstanceId(), true);
        // Unforced data that isNewer reports as unchanged is only stored; for example the same
        // etag and experiment ids over stored ExperimentData skip the apply step.
        if (!forceApply && !StateSyncManager.isNewer(current, context)) {
            currentStore.setContext(context);
        } else {
            int version = config.getVersion();
            // The version is read before the task runs and handed to ApplyNewMetaDataTask along
            // with the new context.
            runTask(config,new ApplyNewMetaDataTask(this, version, context, config, returnValue, userIds, element));
        }
    }

    /**
     * The SyncTarget lifecycle callbacks need no action in this class.
     */
    @Override
    public void onStart() {}

    @Override
    public void onStop() {}

    @Override
    public void onRequestHandled() {}

    /**
     * While a pending store is current, new data goes only into the default store, marked with
     * false, and is used once fallbackToDefault switches back; otherwise it takes the normal
     * unforced path.
     */
    public synchronized void enqueueEvent(ExperimentData experimentData, String etag, String hash, ResultsV3 results, Set<Long> userIds, Element element) {
        if (hasPendingChanges()) {
            ExperimentContext context = new ExperimentContext(deviceId, etag, hash, config.getExecutor().currentTime(), experimentData, userIds, ExceptionFormatter.getInstanceId(), false);
            defaultStore.setContext(context);
        } else {
            enqueueOrApply(experimentData, etag, hash, false, results, userIds, element);
        }
    }

    /**
     * The store switch, reset and clear happen under the lock; queueing and dispatch run after it
     * is released.
     */
    public void onConfigLoaded(ExperimentData config) {
        synchronized (this) {
            refreshCount = 0;
            AppLogger.logInfo(StateSyncManager.logTag, StateSyncManager.strings[15]);
            currentStore = pendingStore;
            currentStore.touch();
            currentStore.clear();
        }
        // Queued with the forced flag and an empty etag, so it reaches the experiment manager even
        // if the dispatch below fails.
        experimentManager.queueEvent(config, "", null, true);
        try {
            if (bridge != null) bridge.dispatch(StateSyncManager.strings[14], getTimestamp(),new Object[] { JsonUtils.wrapValue(config.toJson()) });
        } catch(JSONException e) {
            // A JSON failure only skips the dispatch; the store switch and queued event stay in
            // place.
            AppLogger.logWarningTaggedWithThrowable(StateSyncManager.logTag, StateSyncManager.strings[16], e);
            this.config.getEventReporter().recordError(EventType.ERROR, e);
        }
    }

    /**
     * Returns null before any snapshot has been built or restored.
     */
    public synchronized ExperimentConfig getSnapshot() {
        return snapshot;
    }

    public synchronized void processPending(ResultsV3 results, Set<Long> userIds, Element element, SdkTask finished) {
        // With no stored context, finished runs at once on the calling thread; otherwise it is
        // handed to a task instead of being run here.
        ExperimentContext c = currentStore.getContext();
        if (c != null) {
            StateNode config = c.getData();
            if (config instanceof ExperimentData) {
                runTaskOnce(config, new ApplyMetaDataTask(this, config, results, c, userIds, element, finished));
            } else {
                // allowThreadDiskWrites returns the previous policy, which the finally block puts
                // back even when loading throws.
                StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
                try {
                    ExperimentConfig old = snapshot;
                    snapshot = SnapshotLoader.load(this.source.get(), this.config);
                    // Listeners get the old and new snapshot later on the default pool, not inside
                    // this lock.
                    notifySnapshotChange(old, snapshot, ChangeType.APPLIED);
                } finally {
                    StrictMode.setThreadPolicy(oldPolicy);
                }
                runTaskOnce(config, new CompletionTask(this, finished));
            }
            return;
        }
        AppLogger.logDebugTagged(StateSyncManager.logTag, StateSyncManager.strings[5]);
        finished.run();
    }

    /**
     * The store switch is made under the lock, while queueing and dispatch happen after it is
     * released.
     */
    public void fallbackToDefault() {
        StateNode c;
        ExperimentContext context;
        synchronized(this) {
            // The store being left is touched before the switch, so that touch goes to the pending
            // store whenever one was current.
            currentStore.touch();
            currentStore = defaultStore;
            context = currentStore.getContext();
            if (context != null) {
                c = context.getData();
            }
            else {
                c = null;
            }
        }
        // instanceof is false for null, so context is non-null whenever its etag and hash are read
        // here.
        if (c instanceof ExperimentData) {
            experimentManager.queueEvent((ExperimentData)c, context.getEtag(), context.getHash(), true);
        }
        // Dispatches a single null argument whether or not the default store held any data.
        if (bridge != null) bridge.dispatch(StateSyncManager.strings[6], getTimestamp(), new Object[] { null });
    }

    /**
     * SneakyThrows lets checked exceptions from the calls below escape without a throws clause.
     */
    @SneakyThrows
    public void handleConfigMap(Map<Object, Object> config) {
        ExperimentData decoded = null;
        // A null map means falling back to the default store; a map that fails to decode is only
        // logged and reported, with no store switch.
        if(config != null) {
            try {
                decoded = ExperimentData.fromJson(JsonUtils.toJsonObject(config), this.config);
            } catch(JSONException e) {
                AppLogger.logWarningTaggedWithThrowable(StateSyncManager.logTag, StateSyncManager.strings[17], e);
                this.config.getEventReporter().recordError(EventType.ERROR, e);
            }
        } else {
            this.fallbackToDefault();
            return;
        }
        if(decoded != null) {
            this.onConfigLoaded(decoded);
        }
    }

    /**
     * Each variable's JSON is wrapped into plain maps; the cast expects every variable to
     * serialize to a JSON object.
     */
    private static Map<String, Map<Object, Object>> toPlainMap(Map<String, KeyedVariable> c) throws JSONException {
        Map<String, Map<Object, Object>> values = new HashMap<String, Map<Object, Object>>();
        for (Map.Entry<String, KeyedVariable> kv : c.entrySet()) {
            values.put(kv.getKey(), (Map<Object, Object>)JsonUtils.wrapValue(kv.getValue().toJson()));
        }
        return values;
    }

    /**
     * A ClassCastException from the cast is rethrown as JSONException, so restoreSnapshot handles
     * it like any other decoding failure.
     */
    private Map<String, KeyedVariable> fromPlainMap(Map<String, Map<Object, Object>> config) throws JSONException {
        Map<String, KeyedVariable> values = new HashMap<String, KeyedVariable>();
        for (Map.Entry<String, Map<Object, Object>> kv : config.entrySet()) {
            try {
                values.put(kv.getKey(), (KeyedVariable) BuildFlags.fromJson(JsonUtils.toJsonObject(kv.getValue()), this.config));
            } catch(ClassCastException e) {
                throw new JSONException(e.getMessage());
            }
        }
        return values;
    }

    /**
     * Takes the plain-map form in the same argument order replaceSnapshot dispatches. If any part
     * fails to decode, the exception is raised before assignment, so the old snapshot stays and no
     * change is announced.
     */
    private synchronized void restoreSnapshot(Map<Object, Object> context, Map<String, Map<Object, Object>> activatedVariants, Map<String, Map<Object, Object>> pendingVariants, Map<String, Long> experimentMap, Set<Long> activatedUserFeatureVariableIds, Set<String> markedForDeleteIds, List<Object> deleteRules) {
        try {
            final ExperimentConfig old = snapshot;
            snapshot = new ExperimentConfig(ExperimentContext.fromJson(JsonUtils.toJsonObject(context), config), fromPlainMap(activatedVariants), fromPlainMap(pendingVariants), experimentMap, activatedUserFeatureVariableIds, markedForDeleteIds, ConfigEntry.fromJsonArray(JsonUtils.toJsonArray(deleteRules)));
            notifySnapshotChange(old, snapshot, ChangeType.RESTORED);
        } catch (JSONException e) {
            AppLogger.logWarningTaggedWithThrowable(logTag, strings[8], e);
            config.getEventReporter().recordError(EventType.ERROR, e);
        } catch (ExperimentException e) {
            AppLogger.logWarningTaggedWithThrowable(logTag, strings[7], e);
            config.getEventReporter().recordError(EventType.ERROR, e);
        }
    }

    private synchronized void replaceSnapshot(ExperimentContext context, Map<String, KeyedVariable> activatedVariants, Map<String, KeyedVariable> pendingVariants, Map<String, Long> experimentMap, Set<Long> activatedUserFeatureVariableIds, Set<String> markedForDeleteIds, List<ConfigEntry> deleteRules) {
        // The change is announced before the dispatch, so listeners hear of it even when JSON
        // conversion below fails.
        final ExperimentConfig old = snapshot;
        snapshot = new ExperimentConfig(context, activatedVariants, pendingVariants, experimentMap, activatedUserFeatureVariableIds, markedForDeleteIds, deleteRules);
        notifySnapshotChange(old, snapshot, ChangeType.APPLIED);
        try {
            // getTimestamp runs after snapshot is replaced, so the dispatched checksum describes
            // the new snapshot.
            if (bridge != null) bridge.dispatch(strings[13], getTimestamp(),
                new Object[]{
                    JsonUtils.wrapValue(context.toJson()),
                    StateSyncManager.toPlainMap(activatedVariants),
                    StateSyncManager.toPlainMap(pendingVariants),
                    experimentMap,
                    activatedUserFeatureVariableIds,
                    markedForDeleteIds,
                    JsonUtils.toList(ConfigEntry.toJsonArray(deleteRules))
                });
        } catch(JSONException e) {
            AppLogger.logWarningTaggedWithThrowable(logTag, strings[12], e);
            config.getEventReporter().recordError(EventType.ERROR, e);
        }
    }

    synchronized void applyResult(ExperimentData config, ResultsV3 values, ExperimentContext context, Set<Long> userIds, Element element) {
        // A copy, so the results appended below do not change the list held by values.
        List<ExperimentResult> ignoredList = new ArrayList<ExperimentResult>(values.getIgnored());
        Map<Long, ExperimentResult> results = values.getResults();
        // The tracker must be updated before its flags are read on the next line.
        assignmentTracker.update(config.getAllocations(), element);
        // Every condition below is evaluated against this element carrying the tracker flags, the
        // clock time and the data's version.
        final Element withEventData = element.withFlags(assignmentTracker.getFlags()).withTime(clock.now()).withVersion(config.getVersion());
        final Map<String, KeyedVariable> targetVariant = new HashMap<String, KeyedVariable>();
        final Map<String, KeyedVariable> compareVariant = new HashMap<String, KeyedVariable>();
        final Map<String, Long> experimentMap = new HashMap<String, Long>();
        final Map<Long, ExperimentResult> ignoredSet = new HashMap<Long, ExperimentResult>();
        final Set<Long> pseudoIgnoredSet = new HashSet<Long>();
        final Set<Long> participatedSet = new HashSet<Long>();
        final List<ConfigEntry> orderedActions = new ArrayList<ConfigEntry>();
        final TtlAccumulator ttlAccumulator = TtlAccumulator.create();
        // True when any top-level condition is false or null; allTrue treats a null list as true,
        // so with no conditions this is false.
        final boolean forkedUsersOnly = !StateSyncManager.allTrue(config.getConditions(), withEventData);
        // Variants go into compareVariant, later stored as the pending variants, only when no user
        // ids are forced.
        if (userIds.isEmpty()) {
            processVariants(config, compareVariant, experimentMap, orderedActions, withEventData, this.config);
        }
        Set<String> redirects = collectKeys(config, userIds, withEventData);
        // Argument positions differ from the names: ignoredSet fills the local targeted map,
        // pseudoIgnoredSet fills the ignored set, and userIds become the forced experiment ids.
        processResponse(config, results, ignoredSet, targetVariant, pseudoIgnoredSet, experimentMap, orderedActions, ttlAccumulator, userIds, withEventData, appKey, userKey, this.config);
        Iterator<ActionRule> iter = config.getRules().iterator();
        ActionRule next = null;
        while(iter.hasNext()) {
            next = iter.next();
            // forced rules always apply, the others only when all conditions hold for every user
            if (StateSyncManager.anyTrue(next.getForceConditions(), withEventData) ||
                      (StateSyncManager.allTrue(next.getConditions(), withEventData) && !forkedUsersOnly)
            ) {
                // Rule entries are appended after those from processVariants and processResponse,
                // so the snapshot keeps that order.
                orderedActions.add(next.getEntry());
            }
        }
        Iterator<Map.Entry<Long, ExperimentResult>> resultIter = results.entrySet().iterator();
        Map.Entry<Long, ExperimentResult> resultEntry = null;
        while(resultIter.hasNext()) {
            resultEntry = resultIter.next();
            // Results whose id the collector did not record are appended; for example results for
            // ids 1 and 2 with only 1 recorded add result 2 to ignoredList.
            if (!ignoredSet.containsKey(resultEntry.getKey())) {
                ignoredList.add(resultEntry.getValue());
            }
        }
        scheduler.schedule(ttlAccumulator.getTtl());
        // pseudoIgnoredSet becomes the activated user-variable ids, redirects the
        // marked-for-delete ids, and orderedActions the delete rules.
        replaceSnapshot(context, targetVariant, compareVariant, experimentMap, pseudoIgnoredSet, redirects, orderedActions);
        sendReport(new ResultsV3(ignoredSet, ignoredList, -1L));
        AppLogger.logVerboseTagged(this.logTag, this.strings[10] + redirects);
        AppLogger.logInfoTagged(this.logTag, this.strings[9]);
    }

    /**
     * An empty list gives false, and a null evaluation counts as false.
     */
    private static boolean anyTrue(List<Condition> conditions, Element element) {
        for (Condition condition : conditions) {
            Boolean includes = condition.evaluate(element);
            if (includes != null && includes) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null or empty list gives true; any false or null evaluation gives false, so [true, null]
     * is false.
     */
    private static boolean allTrue(List<Condition> conditions, Element element) {
        if (conditions != null) {
            for (Condition condition : conditions) {
                Boolean includes = condition.evaluate(element);
                if (includes == null || !includes) {
                    return false;
                }
            }
        }
        return true;
    }

    private static Set<String> collectKeys(ExperimentData config, Set<Long> userIds, Element element) {
        // The same override and session objects serve as the collector's state and as the walk's
        // filters, so filtering and collecting see one view.
        KeyCollector visitor = new KeyCollector();
        OverrideState experiments = new OverrideState(userIds);
        KeyCollector.setOverrides(visitor, experiments);
        SessionState conditions = new SessionState(element);
        KeyCollector.setConditions(visitor, conditions);
        FilteredKeyVisitor collector = new FilteredKeyVisitor(visitor);
        collector.addFilter(experiments);
        collector.addFilter(conditions);
        config.accept(collector);
        return KeyCollector.getCollectedKeys(visitor);
    }

    /**
     * Every setter below must run before config.accept, because the visitors read the shared gates
     * during the walk.
     */
    private static void processResponse(ExperimentData config, Map<Long, ExperimentResult> serverTargetedExperiments, Map<Long, ExperimentResult> localTargetedExperiments, Map<String, KeyedVariable> targetVariant, Set<Long> ignoredSet, Map<String, Long> experimentMap, List<ConfigEntry> orderedActions, TtlAccumulator ttlAccumulator, Set<Long> forcedExperimentIds, Element element, String appKey, String userKey, SdkContext sdkContext) {
        ResultCollector experimentComparer = new ResultCollector(serverTargetedExperiments, localTargetedExperiments, ignoredSet, targetVariant, experimentMap, orderedActions, sdkContext);
        ConfigurationVisitor visitorConfiguration = new ConfigurationVisitor(null);
        TtlVisitor ttlVisitor = new TtlVisitor(ttlAccumulator);
        // Each flattened node goes to the configuration visitor first, then the result collector,
        // then the TTL visitor.
        ChainedVisitor chainedVisitor = new ChainedVisitor(visitorConfiguration, new ChainedVisitor(experimentComparer, ttlVisitor));
        SessionState flattenConditions = new SessionState(element);
        ValueBool calculateConditions = new ValueBool();
        EnabledEvaluator activateActions = new EnabledEvaluator();
        OverrideState forceExperiments = new OverrideState(forcedExperimentIds);
        VariableUpdateFilter cumulativeVariableUpdate = new VariableUpdateFilter();
        FlatteningVisitor flatteningSink = new FlatteningVisitor(appKey, userKey, chainedVisitor);
        // The five filters are added in this order, and the same session, override and
        // device-value objects are then wired into activateActions as its gates.
        flatteningSink.addFilter(flattenConditions);
        flatteningSink.addFilter(forceExperiments);
        flatteningSink.addFilter(calculateConditions);
        flatteningSink.addFilter(activateActions);
        flatteningSink.addFilter(cumulativeVariableUpdate);
        EnabledEvaluator.setDeviceGate(activateActions, calculateConditions);
        EnabledEvaluator.setSessionGate(activateActions, flattenConditions);
        EnabledEvaluator.setOverrideGate(activateActions, forceExperiments);
        ValueBool.setOwner(calculateConditions, flatteningSink);
        ConfigurationVisitor.setConditions(visitorConfiguration, flattenConditions);
        ConfigurationVisitor.setOverrides(visitorConfiguration, forceExperiments);
        ConfigurationVisitor.setEvaluator(visitorConfiguration, activateActions);
        TtlVisitor.setEvaluator(ttlVisitor, activateActions);
        ResultCollector.setVariableFilter(experimentComparer, cumulativeVariableUpdate);
        ResultCollector.setEvaluator(experimentComparer, activateActions);
        config.accept(flatteningSink);
    }

    /**
     * The checklist and session state are shared between the extractor and the walk's filters, as
     * in processResponse.
     */
    private static void processVariants(ExperimentData config, Map<String, KeyedVariable> targetVariant, Map<String, Long> experimentMap, List<ConfigEntry> orderedActions, Element element, SdkContext sdkContext) {
        VariantExtractor variantExtractor = new VariantExtractor(targetVariant, experimentMap, orderedActions,sdkContext);
        ChecklistFilter checklistCollector = new ChecklistFilter();
        VariantExtractor.setChecklist(variantExtractor, checklistCollector);
        SessionState contextState = new SessionState(element);
        VariantExtractor.setConditions(variantExtractor, contextState);
        config.accept(new FilteringVisitor(variantExtractor).addFilter(contextState).addFilter(checklistCollector));
    }

    /**
     * A missing prior, a strictly higher version, non-ExperimentData prior data, a different etag
     * or a different experiment id set each count as newer. A lower version with a changed etag
     * still counts as newer.
     */
    private static boolean isNewer(ExperimentContext prior, ExperimentContext context) {
        if (prior == null) {
            return true;
        }
        if (context.getData().getVersion() > prior.getData().getVersion()) {
            return true;
        }
        if (!(prior.getData() instanceof ExperimentData)) {
            return true;
        }
        if (!context.getEtag().equals(prior.getEtag())) {
            return true;
        }
        return !context.getExperimentIds().equals(prior.getExperimentIds());
    }

    /**
     * Synchronized even though the list is copy-on-write, so additions are ordered with the other
     * locked methods.
     */
    public synchronized void addListener(Listener listener) {
        listeners.add(listener);
    }

    private synchronized void sendReport(ResultsV3 values) {
        // Results are handed to RefreshResultsTask on the default pool, not processed inline.
        config.getExecutor().execute(ThreadPool.DEFAULT, new RefreshResultsTask(this, values));
        if (bridge != null) bridge.dispatch(StateSyncManager.strings[11], getTimestamp(),
                new Object[]{

                }
        );
    }

    /**
     * Only queues ScheduledRefreshTask on the default pool; nothing runs on the calling thread.
     */
    synchronized void scheduleRefresh() {
        config.getExecutor().execute(ThreadPool.DEFAULT, new ScheduledRefreshTask(this));
    }

    public synchronized ExperimentContext getCurrentState() {
        return currentStore.getContext();
    }

    private synchronized void notifySnapshotChange(final ExperimentConfig old, final ExperimentConfig updated, final ChangeType changeType) {
        config.getExecutor().execute(ThreadPool.DEFAULT,
            new SnapshotChangeTask(this, old, updated, changeType));
    }

    public synchronized Set<Long> getIds() {
        // Falls back to the shared empty set when no snapshot exists.
        return snapshot != null ? snapshot.getIds() : Collections.EMPTY_SET;
    }

    @Override
    public synchronized long getTimestamp() {
        // Not a clock value: an Adler32 over checksums of the snapshot's ids and names, so it
        // changes only when those sets change. Without a snapshot it checksums two empty sets.
        Adler32 checksum = new Adler32();
        Set<Long> ids = new HashSet<Long>();
        Set<String> keys = new HashSet<String>();
        if (snapshot != null) {
            ids = snapshot.getIds();
            keys = snapshot.getNames();
        }
        CryptoUtils.updateChecksum(checksum, CryptoUtils.checksum(ids));
        CryptoUtils.updateChecksum(checksum, CryptoUtils.checksum(keys));
        return checksum.getValue();
    }

    final synchronized boolean hasPendingChanges() {
        // Reference comparison: true after onConfigLoaded, or after construction found a pending
        // context, until fallbackToDefault restores the default store.
        return currentStore != defaultStore;
    }
}
