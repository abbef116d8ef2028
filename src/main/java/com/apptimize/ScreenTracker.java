/*
 * Tracks activities, views and other objects, keeping one ViewNode and one list of PathStep
 * bindings per tracked key in three KeyedCache maps. The constructor wires the parts in a fixed
 * order: hook manager, then the event registry and its runtime, then the registrar modules, then
 * the session sink, then the lifecycle, sync and snapshot listeners. The get methods build cache
 * entries lazily against the current RuleTree. The add and remove methods hand cached binding
 * lists to the ExperimentManager. Other work goes to the dispatcher as task objects.
 */
package com.apptimize;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenTracker {
    static final String logTag = ScreenTracker.class.getSimpleName();
    /**
     * Derived once at class load. Index 0 is a log message, 1 and 2 are keys read in applyRules,
     * and 3 to 5 are the names passed to ValueCache for activity, object and view bindings.
     */
    static final String[] strings;

    static {
        String[] encoded = new String[]{"", "", "", "", "", ""};
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            // each character is XOR-ed with a repeating five-value mask
            while (pos < chars.length) {
                int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 119;
                        break;
                    case 1:
                        mask = 4;
                        break;
                    case 2:
                        mask = 57;
                        break;
                    case 3:
                        mask = 5;
                        break;
                    default:
                        mask = 89;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
                pos++;
            }
            strings[index] = new String(chars).intern();
        }
    }

    final RuntimeTracker runtime;
    SdkContext sdkContext;

    final boolean restricted;

    final ActivityHub dispatcher;

    final ExperimentManager experimentManager;

    private final ClientCallbacks clientCallbacks;
    private EventRegistry eventRegistry;
    final SessionSink sessionSink;

    private HookManager hookManager;
    private final KeyedCache<Activity> activityCache = new KeyedCache<Activity>(true);
    final KeyedCache<Object> objectCache = new KeyedCache<Object>(true);
    /**
     * Keyed by ValueWrapper rather than by the raw value; its keys supply getTrackedValues and its
     * nodes are added to getNodesJson.
     */
    KeyedCache<ValueWrapper> viewCache = new KeyedCache<ValueWrapper>(false);
    /**
     * A WeakHashMap drops an entry once its key is no longer strongly reachable elsewhere, so
     * recorded visibility does not keep objects alive.
     */
    final Map<Object, Boolean> visibilityMap = new WeakHashMap<Object, Boolean>();
    /**
     * Starts empty; every ViewNode is created, and refreshed in attachObservers, against whatever
     * tree this field holds at that moment.
     */
    RuleTree viewRules = RuleTree.empty();

    /**
     * Registers the modules on the registry in a fixed sequence. The constructor calls it only
     * after setRuntime; only the first two registrars and the last one receive resources or
     * sdkContext.
     */
    private static void initModules(EventRegistry eventRegistry, SdkContext sdkContext) {
        Resources resources = sdkContext.getResources();
        LogTags.register(eventRegistry, resources);
        ResourceRegistrar.register(eventRegistry, resources, sdkContext);
        ComponentRegistrar.register(eventRegistry);
        ActionRegistrar.register(eventRegistry);
        LayoutRegistrar.register(eventRegistry);
        MetricRegistrar.register(eventRegistry);
        TriggerRegistrar.register(eventRegistry);
        FlagRegistrar.register(eventRegistry);
        StyleRegistrar.register(eventRegistry);
        EventTypeRegistrar.register(eventRegistry);
        BindingRegistrar.register(eventRegistry);
        ModuleRegistrar.register(eventRegistry, sdkContext);
    }

    /**
     * The two SdkContext arguments are kept apart: configContext feeds HookManager, RuntimeTracker
     * and the session sink's settings, while sdkContext is stored, given to initModules and
     * receives the sink. activityCallbacks and apptimizeMessageSender may be null;
     * experimentManager is dereferenced, so it may not be.
     */
    public ScreenTracker(ClassLoader classLoader, ActivityCallbacks activityCallbacks,
                         SyncManager apptimizeMessageSender,
                         SdkContext configContext, ExperimentManager experimentManager,
                         ActivityHub dispatcher, SdkContext sdkContext,
                         boolean restricted) {
        this.dispatcher = dispatcher;
        this.sdkContext = sdkContext;
        this.experimentManager = experimentManager;

        hookManager = new HookManager(dispatcher, configContext);
        hookManager.addListener(new ViewEventForwarder(this));

        eventRegistry = new EventRegistry();
        // ClientCallbacks receives this before restricted and sessionSink are assigned.
        // RuntimeTracker takes the callbacks, so this line must stay ahead of the runtime's
        // creation.
        this.clientCallbacks = new ClientCallbacks(this);
        this.runtime = new RuntimeTracker(
                classLoader, eventRegistry, dispatcher, this.clientCallbacks, configContext);

        this.restricted = restricted;

        // The runtime is attached before initModules runs, so any registrar sees a registry that
        // already holds it.
        eventRegistry.setRuntime(this.runtime);
        initModules(eventRegistry, sdkContext);

        this.sessionSink = new SessionSink(this, apptimizeMessageSender, configContext.getSettings(), dispatcher);

        // With null callbacks, no lifecycle listener is added, and the DeviceQuirks branch below
        // also skips its object listener.
        if (null != activityCallbacks) {
            activityCallbacks.addListener(new ScreenLifecycleHandler(this));
        }

        if (null != apptimizeMessageSender) {
            apptimizeMessageSender.setDelegate(new RuleOwner(this));
        }
        sdkContext.setSessionSink(this.sessionSink);

        // An existing snapshot triggers an immediate posted update with flag false; later
        // snapshots arrive through the ProfileListener added next.
        if (experimentManager.getSnapshot() != null) {
            this.postProfileUpdate(false);
        }

        experimentManager.addSnapshotListener(new ProfileListener(this));
        if (DeviceQuirks.isActive()) {
            if (null != activityCallbacks) {
                activityCallbacks.addObjectListener(new ActivityViewListener(this));
            }
            this.runtime.getNotifier().addListener( new RuntimeListener(this) );
        }
    }

    /**
     * Posts the update rather than running it inline; the constructor passes false and refresh
     * passes true.
     */
    private void postProfileUpdate(boolean flag) {
        this.dispatcher.post(new ProfileUpdateTask(this, flag));
    }

    /**
     * Returns an empty array when tracking is not allowed. Otherwise the activity's node comes
     * first, created and cached if missing, followed by every node in viewCache; objectCache nodes
     * are left out.
     */
    public JSONArray getNodesJson(Activity activity) {
        this.dispatcher.checkActivity(activity);
        this.dispatcher.checkThread();
        JSONArray nodesJson = new JSONArray();
        if (isTrackingAllowed(activity)) {
            ViewNode viewNode = this.getActivityNode(activity);
            nodesJson.put(viewNode.toJson());
            for (ViewNode hookedViewNode : this.viewCache.values()) {
                nodesJson.put(hookedViewNode.toJson());
            }
        }
        return nodesJson;
    }

    ViewNode getActivityNode(Activity activity) {
        this.dispatcher.checkActivity(activity);
        this.dispatcher.checkThread();
        // A cached node is returned as is, so a later change to viewRules does not rebuild it
        // here.
        ViewNode viewNode = this.activityCache.getValue(activity);
        if (viewNode != null) {
            return viewNode;
        }
        viewNode = ViewNode.forActivity(activity, this.viewRules, this.runtime);
        this.activityCache.putValue(activity, viewNode);
        return viewNode;
    }

    /**
     * Unlike getActivityNode, this skips checkActivity, and the cache is keyed by the wrapper, not
     * by the view.
     */
    ViewNode getViewNode(Activity activity, ValueWrapper value, View view) {
        this.dispatcher.checkThread();
        ViewNode viewNode = this.viewCache.getValue(value);
        if (viewNode != null) {
            return viewNode;
        }
        viewNode = ViewNode.forView(value, activity, view, this.viewRules, this.runtime);
        this.viewCache.putValue(value, viewNode);
        return viewNode;
    }

    ViewNode getObjectNode(Object value, View view, Integer n) {
        this.dispatcher.checkThread();
        ViewNode viewNode = this.objectCache.getValue(value);
        if (viewNode != null) {
            return viewNode;
        }
        viewNode = ViewNode.forObject(value, view, n, this.viewRules, this.runtime);
        this.objectCache.putValue(value, viewNode);
        return viewNode;
    }

    final List<PathStep> getActivityBindings(Activity activity) {
        this.dispatcher.checkActivity(activity);
        this.dispatcher.checkThread();
        List<PathStep> list = this.activityCache.getList(activity);
        if (list != null) {
            return list;
        }
        // The root step is looked up by the activity's class with no second class; the
        // ComponentList wraps it and keeps this tracker.
        PathStep rootStep = ValueCache.get(strings[3], activity.getClass(), null);
        list = new ComponentList(this, rootStep);
        this.activityCache.putList(activity, list);
        return list;
    }

    List<PathStep> getViewBindings(Activity activity, ValueWrapper value) {
        this.dispatcher.checkThread();
        List<PathStep> list = this.viewCache.getList(value);
        if (list != null) {
            return list;
        }
        // View bindings are keyed on the wrapped value's class together with the activity's class.
        PathStep rootStep = ValueCache.get(strings[5], value.getValue().getClass(),
                                                 activity.getClass());
        list = new ComponentList(this, rootStep);
        this.viewCache.putList(value, list);
        return list;
    }

    List<PathStep> getObjectBindings(Object value, Integer n) {
        this.dispatcher.checkThread();
        List<PathStep> list = this.objectCache.getList(value);
        if (list != null) {
            return list;
        }
        // Objects use getOrCreate with n, where activities and views use get.
        PathStep rootStep = ValueCache.getOrCreate(strings[4], value.getClass(), null, n);
        list = new ComponentList(this, rootStep);
        this.objectCache.putList(value, list);
        return list;
    }

    /**
     * Unwraps each viewCache key into a new list; unlike the lookups, it does not check the
     * thread.
     */
    public List<Object> getTrackedValues() {
        ArrayList<Object> trackedValues = new ArrayList<Object>();
        for (ValueWrapper value : this.viewCache.keys()) {
            trackedValues.add(value.getValue());
        }
        return trackedValues;
    }

    final List<ViewNode> getAllNodes() {
        ArrayList<ViewNode> allNodes = new ArrayList<ViewNode>();
        allNodes.addAll(this.activityCache.values());
        allNodes.addAll(this.viewCache.values());
        allNodes.addAll(this.objectCache.values());
        return allNodes;
    }

    /**
     * The dispatcher is reset before the update is posted, so the task is queued only after the
     * reset.
     */
    final void refresh() {
        this.dispatcher.reset();
        this.postProfileUpdate(true);
    }

    final void scheduleUpdate() {
        this.dispatcher.schedule(new ScheduleUpdateTask(this));
    }

    void applyRules(Activity activity, JSONObject wysiwygData) {
        this.dispatcher.checkActivity(activity);
        this.dispatcher.checkThread();

        // optString does not throw on a missing key, so the identifier is set even when the
        // entries below fail to parse.
        this.sessionSink.setIdentifier(wysiwygData.optString(strings[1]));
        try {
            JSONArray entriesJson = wysiwygData.getJSONArray(strings[2]);
            List<ConfigEntry> collection = ConfigEntry.fromJsonArray(entriesJson);
            // The score is read before applyConfig and passed, with the parsed entries, to
            // WysiwygAppliedTask.
            final Integer previousScore = this.viewRules.firstScore();
            this.sdkContext.applyConfig(collection, new WysiwygAppliedTask(this, previousScore, collection));
        } catch (JSONException exception) {
            // A missing or malformed entries array is logged, and no config is applied.
            AppLogger.logInfoTaggedWithThrowable(logTag, strings[0], exception);
        }
        this.sessionSink.flush();
    }

    void handleMessage(JSONObject editorMessage) {
        this.sessionSink.handleMessage(editorMessage);
    }

    void attachObservers(ViewNode viewNode, View view) {
        this.dispatcher.checkThread();
        // Each call adds another pair of listeners, so attaching the same view twice registers
        // both listeners twice.
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        if (null != viewTreeObserver) {
            viewTreeObserver
                    .addOnGlobalLayoutListener(new GlobalLayoutListener(this));
            viewTreeObserver
                    .addOnScrollChangedListener(new ScrollChangeListener(this));
        }
        if(viewNode != null) {
            viewNode.refresh(this.viewRules);
        }
        this.sessionSink.flush();
    }

    final void flushSession() {
        this.sessionSink.flush();
    }

    void handleActivityPause(Activity activity) {
        this.dispatcher.onActivityPaused(activity);
        this.dispatcher.execute(new ActivityPauseTask(this));
    }

    final void addActivityBindings(Activity activity) {
        // Only a list already cached by getActivityBindings is handed on; nothing is created here.
        List<PathStep> bindingQueue = this.activityCache.getList(activity);
        if (null != bindingQueue) {
            this.experimentManager.addItems(bindingQueue);
        }
    }

    final void updateActivity(Activity activity) {
        this.dispatcher.updateActivity(activity);
    }

    void recordVisibility(Object key, Activity activity) {
        // isTrackingAllowed is evaluated now and stored, so a later change in UserStore does not
        // update this entry.
        this.visibilityMap.put(key, isTrackingAllowed(activity));
    }

    void removeObjectBindings(Object obj) {
        List<PathStep> bindingQueue = this.objectCache.getList(obj);
        if (bindingQueue != null) {
            this.experimentManager.removeItems(bindingQueue);
        }
    }

    final void scheduleObjectView(Object obj, View view, Integer n) {
        this.dispatcher.schedule(new ObjectViewTask(this, obj, view, n));
    }

    void addObjectBindings(Object obj) {
        List<PathStep> bindingQueue = this.objectCache.getList(obj);
        if (null != bindingQueue) {
            this.experimentManager.addItems(bindingQueue);
        }
    }

    void onViewAttached(ValueWrapper value, View view) {
        this.dispatcher.execute(new ViewAttachTask(this, value, view));
    }

    void onViewRemoved(ValueWrapper value) {
        // Bindings are removed from the ExperimentManager at once, before ViewRemoveTask is
        // executed; this method itself leaves viewCache unchanged.
        List<PathStep> bindingQueue = this.viewCache.getList(value);
        if (null != bindingQueue) {
            this.experimentManager.removeItems(bindingQueue);
        }
        this.dispatcher.execute(new ViewRemoveTask(this, value));
    }

    final boolean isTrackingAllowed(Activity activity) {
        return !restricted || UserStore.isExplicitlyEnabled(activity);
    }
}
