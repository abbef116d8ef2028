package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * The root of a tracked view tree: an activity's window, a hooked view or a hooked object's view. It ranks the
 * rule tree by its own step of the path and holds the node of its view.
 */
class ViewNode implements Report {
    private final PathStep attribute;
    private final View view;
    private final RuntimeTracker runtime;
    private RuleTree rules;
    private TrackedNode root;

    private ViewNode(final PathStep attribute, final View view, final RuleTree rules, final RuntimeTracker runtime) {
        this.attribute = attribute;
        this.view = view;
        this.runtime = runtime;
        this.rules = rules;
        // The root is built at once, so toJson, update and collect can rely on it from
        // construction on.
        this.root = runtime.createTracker(view, this, null);
    }

    static ViewNode forActivity(final Activity activity, final RuleTree rules, final RuntimeTracker runtime) {
        // The window's step is keyed by the activity's class alone.
        return new ViewNode(ValueCache.get(ScreenTracker.strings[3], activity.getClass(), null),
                activity.getWindow().getDecorView(), rules, runtime);
    }

    static ViewNode forView(final ValueWrapper value, final Activity activity, final View view, final RuleTree rules,
            final RuntimeTracker runtime) {
        // A hooked view's step is keyed by the class of its value together with the activity's
        // class.
        return new ViewNode(ValueCache.get(ScreenTracker.strings[5], value.getValue().getClass(), activity.getClass()),
                view, rules, runtime);
    }

    static ViewNode forObject(final Object value, final View view, final Integer index, final RuleTree rules,
            final RuntimeTracker runtime) {
        // Unlike the other two, this step also takes an index and goes through getOrCreate.
        return new ViewNode(ValueCache.getOrCreate(ScreenTracker.strings[4], value.getClass(), null, index),
                view, rules, runtime);
    }

    /**
     * Builds the node tree of the view again, under the given rules.
     */
    void refresh(final RuleTree rules) {
        this.rules = rules;
        // The old node tree is dropped; nodes made under the earlier rules are not kept.
        this.root = runtime.createTracker(view, this, null);
    }

    /**
     * Applies the given rules to the nodes that are there.
     */
    void apply(final RuleTree rules) {
        // Keeps the existing nodes, unlike refresh. The rules are stored first, so getState ranks
        // by them from then on.
        this.rules = rules;
        root.applyRules();
    }

    @Override
    public JSONObject toJson() {
        return root.toJson();
    }

    /**
     * A new list each time: the nodes below append their own steps to it.
     */
    @Override
    public List<PathStep> getItems() {
        // Collections.singletonList cannot be added to, so it is copied into an ArrayList.
        return new ArrayList<PathStep>(Collections.singletonList(attribute));
    }

    @Override
    public void update(final boolean deep, final Set<Report> pending) {
        root.update(deep, pending);
    }

    @Override
    public RuleTree getState() {
        // Ranked with no attribute values of its own: the map passed is empty.
        return rules.rankBy(attribute, new ViewPropertyResolver(runtime.getEventRegistry(), view,
                Collections.<Attribute<?, ?, ?>, Object>emptyMap()));
    }

    @Override
    public void collect(final Set<Report> reports) {
        // The root goes in before its descendants.
        reports.add(root);
        root.collect(reports);
    }
}
