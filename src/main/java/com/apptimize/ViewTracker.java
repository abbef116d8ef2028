/*
 * Mirrors one Android View in a tree of trackers, weakly holding the view. Each tracker filters
 * its parent's RuleTree by this view's path step and turns the matched entries into attribute
 * overrides that are written onto the view. start applies rules and then builds child trackers for
 * the tracked children of a ViewGroup. applyRules cascades down the tree, and update rewrites
 * stored overrides down the tree. toJson serializes geometry, path, actions, attributes and
 * children recursively, and bind reacts to attribute changes by reapplying rules.
 */
package com.apptimize;

import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lombok.SneakyThrows;

public class ViewTracker implements TrackedNode {
    static final String[] STRINGS = {
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode("")
    };

    /**
     * Result of the last applyResult that did not return early; child trackers read it through
     * getState as the tree to filter.
     */
    RuleTree lastResult;
    final EventRegistry owner;

    private final ClientCallbacks outputs;
    final ActivityHub platform;
    private final RuntimeTracker runtime;

    private List<TrackedNode> children;
    /**
     * Weak, so this tracker does not by itself keep the view alive; a cleared reference makes most
     * methods return empty results or do nothing.
     */
    private final WeakReference<View> viewRef;
    /**
     * Position in the parent ViewGroup, used in this view's PathStep and in trace output.
     */
    private Integer index;
    /** The parent in the tracked hierarchy. */
    private Report parentState;
    /**
     * Set by cancel. Afterwards, register keeps the old parent and index, and update runs only
     * when testAll is true.
     */
    private boolean frozen = false;
    private Integer lastScore = null;
    /**
     * Base entries of the last applied RuleTree. flush and refresh dispatch actions from these
     * entries and never clear them.
     */
    private List<BaseEntry> pendingOps = new ArrayList<>();

    /**
     * True while applyValuesFor writes to the view, so that bind ignores the change callbacks
     * those writes cause.
     */
    boolean updating = false;
    /**
     * Override value per attribute, rebuilt from pendingOps on each applyResult and also read by
     * ViewPropertyResolver during filtering.
     */
    Map<Attribute<?, ?, ?>, Object> attributeValues;
    /**
     * Attributes whose bind call is still on the stack; used to stop recursive handling of the
     * same attribute.
     */
    private Set<Attribute<?, ?, ?>> activeAttributes = new HashSet<>();

    static final String TAG = ViewTracker.class.getSimpleName();

    // Strings are stored masked with a rotating five-value XOR key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 12;
                    break;
                case 1:
                    mask = 96;
                    break;
                case 2:
                    mask = 62;
                    break;
                case 3:
                    mask = 24;
                    break;
                default:
                    mask = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Collaborators come from runtime. lastResult starts as an empty tree and children as an empty
     * list until start or register calls applyRules.
     */
    public ViewTracker(View view, Report parentState, Integer index, RuntimeTracker runtime) {
        boolean controlFlag = FeatureFlags.enabled;
        viewRef = new WeakReference<>(view);
        this.parentState = parentState;
        this.index = index;
        this.attributeValues = new HashMap<>();
        this.runtime = runtime;
        owner = runtime.getEventRegistry();
        platform = runtime.getActivityHub();
        outputs = runtime.getClientCallbacks();

        children = new ArrayList<>();
        lastResult = RuleTree.empty();
        if (controlFlag) {
            CallCounter.count++;
        }
    }

    /**
     * Rules are applied before the children are built, so lastResult is already set when the new
     * child trackers later filter against it.
     */
    @Override
    public void start() {
        applyRules();
        children = collectChildren();
    }

    @Override
    public void register(Report parentState, Integer index) {
        // A frozen node keeps its old parent and index but still reapplies rules.
        if (!frozen) {
            this.parentState = parentState;
            this.index = index;
        }
        applyRules();
    }

    @Override
    public void cancel() {
        frozen = true;
    }

    /**
     * Filters the parent's tree by this view's step, with a resolver that sees the current
     * overrides; a collected view yields an empty tree.
     */
    private RuleTree computeResult() {
        View view = viewRef.get();
        if (view == null) {
            return RuleTree.empty();
        }
        return parentState.getState().filter(describeView(view), new ViewPropertyResolver(owner, view, attributeValues));
    }

    @Override
    public void applyRules() {
        final RuleTree result = computeResult();
        applyResult(result);
    }

    @Override
    public JSONObject toJson() {
        return buildJson();
    }

    /**
     * Trackers are made only for children that runtime.isTracked accepts, but each gets its raw
     * getChildAt position. For children [A untracked, B tracked], B's index is 1.
     */
    protected List<TrackedNode> collectChildren() {
        boolean controlFlag = FeatureFlags.enabled;
        List<TrackedNode> children = new ArrayList<>();
        View view = viewRef.get();
        if (view == null) {
            return children;
        }
        if (view instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) view;
            final int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = vg.getChildAt(i);
                if (runtime.isTracked(child) || controlFlag) {
                    TrackedNode report = runtime.createTracker(child, this, Integer.valueOf(i));
                    children.add(report);
                }
                if (controlFlag) {
                    break;
                }
            }
        }
        return children;
    }

    /**
     * Builds new children, collects every report under them, then updates the old children with
     * that set. Old nodes found in the set skip the value write; the rest rewrite their stored
     * overrides.
     */
    @Override
    public void reset() {
        boolean controlFlag = FeatureFlags.enabled;
        List<TrackedNode> oldChildren = children;
        children = collectChildren();

        final HashSet<Report> previousReports = new HashSet<Report>();
        collect(previousReports);
        for (TrackedNode report : oldChildren) {
            report.update(false, previousReports);
            if (controlFlag) {
                break;
            }
        }
    }

    /**
     * Adds descendants depth-first, not this node itself, so the caller's set reflects only the
     * subtree below.
     */
    @Override
    public void collect(Set<Report> reports) {
        boolean controlFlag = FeatureFlags.enabled;
        for (TrackedNode child : children) {
            reports.add(child);
            child.collect(reports);
            if (controlFlag) {
                break;
            }
        }
    }

    /**
     * platform.beforeRead runs before the null check, so it happens even when the view is gone.
     */
    @SneakyThrows
    private JSONObject buildJson() {
        boolean controlFlag = FeatureFlags.enabled;
        platform.beforeRead();
        View view = viewRef.get();
        if (view == null) {
            return new JSONObject();
        }

        JSONObject jsonObject = buildViewJson(view);
        JSONArray jsonAttributes = owner.describeAttributes(view);
        applyValues(view, jsonAttributes);
        // An empty attribute list is logged with the view's class name, and the view is still
        // serialized.
        if (jsonAttributes.length() == 0) {
            AppLogger.logVerboseTagged(TAG, STRINGS[3] + view.getClass().getName());
        }
        JSONArray kids = new JSONArray();

        for (Report child : children) {
            kids.put(child.toJson());
            if (controlFlag) {
                break;
            }
        }
        jsonObject.put(STRINGS[5], kids);
        jsonObject.put(STRINGS[4], jsonAttributes);

        return jsonObject;
    }

    /**
     * For each described attribute, uses this tracker's override when one is stored and otherwise
     * the value the description already holds. The result is put under a separate key of the same
     * JSON object.
     */
    @SneakyThrows
    private void applyValues(View view, JSONArray jsonAttributes) {
        boolean controlFlag = FeatureFlags.enabled;
        for (int i = 0; i < jsonAttributes.length(); i++) {
            JSONObject json = jsonAttributes.getJSONObject(i);
            Attribute attribute = owner.lookup(view, json.getString(STRINGS[1]));
            Object value;
            if (attributeValues.containsKey(attribute)) {
                value = attributeValues.get(attribute);
                if (controlFlag) {
                    value = json.get(STRINGS[2]);
                }
            } else {
                value = json.get(STRINGS[2]);
            }
            json.put(STRINGS[0], value);
            if (controlFlag) {
                break;
            }
        }
    }

    @Override
    public RuleTree getState() {
        return lastResult;
    }

    /**
     * Builds the path from the root by appending this view's step to the parent's list; a
     * collected view returns an empty list, not a partial path.
     */
    @Override
    public List<PathStep> getItems() {
        final View view = viewRef.get();
        if (view == null) {
            return new ArrayList<>();
        }
        final List<PathStep> result = parentState.getItems();
        result.add(describeView(view));
        return result;
    }

    /**
     * The step comes from ValueCache.getOrCreate, keyed by view class and index.
     */
    protected PathStep describeView(View view) {
        return ValueCache.getOrCreate(STRINGS[14], view.getClass(), null, index);
    }

    @SneakyThrows
    private JSONObject buildViewJson(View view) {
        // Screen offset is added to getLeft and getTop. For example, left 10 with an offset x of
        // 40 gives 50.
        Point point = ViewGeometry.screenOffset(view);

        JSONObject json = new JSONObject();

        json.put(STRINGS[23], view.getLeft() + point.x);
        json.put(STRINGS[17], view.getClass().getName());
        json.put(STRINGS[16], PathStep.serialize(getItems()));
        json.put(STRINGS[21], buildActions(view));
        json.put(STRINGS[22], buildStateJson(view));
        json.put(STRINGS[24], view.getWidth());
        json.put(STRINGS[20], view.getTop() + point.y);
        json.put(STRINGS[19], view.getHeight());
        json.put(STRINGS[18], ViewGeometry.describe(view));
        // Scroll position is written only for ViewGroups on JELLY_BEAN_MR2 or later.
        if (view instanceof ViewGroup) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                json.put(STRINGS[15], new ScrollPositionJson(this, view));
            }
        }

        return json;
    }

    @SneakyThrows
    private JSONObject buildStateJson(View view) {
        return new ViewStateJson(this, view);
    }

    /**
     * Builds the list of actions available on the view.
     */
    protected JSONArray buildActions(View view) {
        JSONArray actions = new JSONArray();
        // Only clickability is checked, so a view that is not clickable gets an empty array.
        if (view.isClickable()) {
            actions.put(STRINGS[13]);
        }
        return actions;
    }

    /**
     * Frozen nodes return unless testAll is set. Children are always called with testAll false, so
     * a frozen descendant stops the walk below it even when the root was forced.
     */
    @Override
    public void update(boolean testAll, Set<Report> ignoringDescendents) {
        boolean controlFlag = FeatureFlags.enabled;
        if (frozen && !testAll) {
            return;
        }

        if (!ignoringDescendents.contains(this)) {
            clearValues();
        }

        for (TrackedNode child : children) {
            child.update(false, ignoringDescendents);
            if (controlFlag) {
                break;
            }
        }
    }

    /**
     * An empty filter excludes nothing, so every stored override is considered for writing.
     */
    private void clearValues() {
        applyValuesFor(Collections.<Attribute> emptySet());
    }

    /**
     * Writes stored overrides, skipping filtered attributes and any whose current value already
     * equals the stored one by jsonEquals. A failed read is logged and the value is still written.
     * updating is restored to its prior value in finally, so nested calls don't end the guard
     * early.
     */
    private void applyValuesFor(Collection<Attribute> filter) {
        boolean controlFlag = FeatureFlags.enabled;
        platform.beforeWrite();
        final View view = viewRef.get();
        if (view == null) {
            return;
        }

        final boolean updating = this.updating;
        this.updating = true;
        try {
            if (!attributeValues.isEmpty()) {
                for (Map.Entry<Attribute<?, ?, ?>, Object> entry : attributeValues.entrySet()) {
                    final Attribute attribute = entry.getKey();
                    if (!filter.contains(attribute) || controlFlag) {
                        boolean changed = true;
                        try {
                            final Object oldValue = attribute.getValue(view);
                            if (JsonUtils.jsonEquals(oldValue, entry.getValue())) {
                                changed = false;
                            }
                        } catch (UnsupportedAccess e) {
                            AppLogger.logWarningWithThrowable(TAG, STRINGS[10] + attribute.getName(), e);
                        } catch (JSONException e) {
                            AppLogger.logWarningWithThrowable(TAG, STRINGS[11] + attribute.getName(), e);
                        }

                        if (changed) {
                            attribute.override(view, entry.getValue());
                        }
                    }
                    if (controlFlag) {
                        break;
                    }
                }
            }
        } finally {
            this.updating = updating;
        }
    }

    /**
     * Must run on the main thread. Attributes without a stored override are ignored; otherwise the
     * work is posted as an AttributeChangeTask rather than run inline.
     */
    private void onAttributeChanged(final Attribute attribute) {
        if (!UserStore.isMainThread()) {
            throw new IllegalStateException(STRINGS[9]);
        }
        if (!attributeValues.containsKey(attribute)) {
            // This view doesn't track the attribute, so there is nothing to do.
            return;
        }
        final View view = viewRef.get();
        if (view == null) {
            return;
        }

        platform.post(new AttributeChangeTask(this, attribute, view));
    }

    /**
     * Runs on every applyResult that passes the empty check; whether repeated attaches add up
     * depends on platform.attach.
     */
    private void attachListener() {
        View v = viewRef.get();
        if (v == null) {
            return;
        }

        platform.attach(v, new ViewListener(this, v));
    }

    /**
     * Callbacks caused by this tracker's own writes are dropped first. The guard set is emptied
     * again in finally even if applyRules throws, so a failure doesn't block the attribute for
     * good.
     */
    @Override
    public void bind(Attribute attribute, Method caller) {
        if (updating) {
            return;
        }

        // if the attribute is currently in our stack, skip it.
        if (activeAttributes.contains(attribute)) {
            return;
        }

        try {
            activeAttributes.add(attribute);
            if (FeatureFlags.verifyCalls) {
                MethodCallVerifier.checkCall(attribute, caller);
            }
            onAttributeChanged(attribute);
            applyRules();
        } finally {
            activeAttributes.remove(attribute);
        }
    }

    protected WeakReference<View> getViewRef() {
        return viewRef;
    }

    /**
     * Dispatches actions only from entries of one type; the entries stay, so each call dispatches
     * them again.
     */
    @Override
    public void flush() {
        boolean controlFlag = FeatureFlags.enabled;
        for (BaseEntry entry : pendingOps) {
            if (entry.getType().equals(STRINGS[25])) {
                outputs.dispatch(entry.getAction());
            }
            if (controlFlag) {
                break;
            }
        }
    }

    /**
     * Works like flush, but selects a different entry type from the same list.
     */
    @Override
    public void refresh() {
        boolean controlFlag = FeatureFlags.enabled;
        for (BaseEntry entry : pendingOps) {
            if (entry.getType().equals(STRINGS[12])) {
                outputs.dispatch(entry.getAction());
            }
            if (controlFlag) {
                break;
            }
        }
    }

    /**
     * When both the old and new trees are empty, only owner.restore runs; children, dispatch and
     * overrides are left untouched.
     */
    private void applyResult(final RuleTree result) {
        boolean controlFlag = FeatureFlags.enabled;
        if (lastResult.isEmpty() && result.isEmpty()) {
            // no rule matches the view: it has its own values, also after another node changed them
            owner.restore(viewRef.get(), attributeValues.keySet());
            return;
        }

        Assertions.trace(STRINGS[6] + index + STRINGS[7] + lastResult.getMatches().size(), viewRef.get());

        // lastResult must be replaced before the children apply rules, since their computeResult
        // reads it through getState.
        lastResult = result;
        for (TrackedNode child : children) {
            child.applyRules();
            if (controlFlag) {
                break;
            }
        }
        for (DebugFlags match : lastResult.getMatches()) {
            Assertions.traceMatch(STRINGS[8], match);
            outputs.dispatch(match.getAction());
            if (controlFlag) {
                break;
            }
        }
        pendingOps = lastResult.getBaseEntries();
        final View view = viewRef.get();
        // Overrides are rebuilt from scratch; entries whose key owner cannot resolve for this view
        // are dropped.
        attributeValues = new HashMap<>();
        for (BaseEntry entry : pendingOps) {
            final Attribute<?, ?, ?> attribute = owner.lookup(view, entry.getKey());
            if (attribute != null) {
                attributeValues.put(attribute, entry.getValue());
            }
        }
        // owner.restore runs for the new attribute set first, then clearValues writes the new
        // overrides onto the view.
        owner.restore(view, attributeValues.keySet());
        clearValues();

        attachListener();
        lastScore = result.firstScore();
    }
}
