package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The visual-editor rule tree: ranking by view steps, and the rule values parsed from metadata.
 */
public class RuleTreeTest {
    /**
     * Every property name resolves to null.
     */
    private static final PropertyResolver NO_PROPERTIES = name -> null;
    private static final PathStep ACTIVITY = ValueCache.get("a", Activity.class, null);

    private static PathStep step(final Class<?> type, final Integer index) {
        return ValueCache.getOrCreate("v", type, null, index);
    }

    @Test
    public void mostSpecificRuleRanksLastAndOthersDrop() throws Exception {
        final RuleTree tree = RuleTree.empty();
        final DebugFlags general = new TopLevelAction(new JSONObject());
        final DebugFlags specific = new TopLevelAction(new JSONObject());
        tree.insertPath(Arrays.asList(ACTIVITY, step(View.class, null)), Collections.singletonList(general), 0, 0);
        tree.insertPath(Arrays.asList(ACTIVITY, step(TextView.class, 2)), Collections.singletonList(specific), 0, 0);
        // a step that names the index is more specific than one that doesn't, inserted before or after it
        final DebugFlags anyText = new TopLevelAction(new JSONObject());
        tree.insertPath(Arrays.asList(ACTIVITY, step(TextView.class, null)), Collections.singletonList(anyText), 0, 0);
        tree.insertPath(Arrays.asList(ACTIVITY, step(ImageView.class, null)),
                Collections.<DebugFlags>singletonList(new TopLevelAction(new JSONObject())), 0, 0);
        tree.insertPath(Arrays.asList(ACTIVITY, step(TextView.class, 1)),
                Collections.<DebugFlags>singletonList(new TopLevelAction(new JSONObject())), 0, 0);

        // Ranking at the activity step keeps only the paths that start with ACTIVITY.
        final RuleTree atActivity = tree.rankBy(ACTIVITY, NO_PROPERTIES);
        // At TextView index 2, the ImageView rule and the TextView index 1 rule drop, and the rest
        // come least specific first; specific was inserted before anyText and still ranks after
        // it.
        assertEquals(Arrays.asList(general, anyText, specific), atActivity.filter(step(TextView.class, 2), NO_PROPERTIES).getMatches());
        // a step of another kind matches nothing
        assertTrue(tree.rankBy(ValueCache.get("b", Activity.class, null), NO_PROPERTIES).isEmpty());
    }

    @Test
    public void entriesOfAnEarlierRoundAreDropped() {
        final RuleTree tree = RuleTree.empty();
        tree.insertPath(Arrays.asList(ACTIVITY, step(View.class, null)),
                Collections.<DebugFlags>singletonList(new TopLevelAction(new JSONObject())), 0, 0);
        // addEntries drops the paths inserted before it, even when the new list is empty.
        tree.addEntries(new ArrayList<ConfigEntry>());
        assertTrue(tree.isEmpty());
    }

    @Test
    public void entriesWithoutJsonCompareWithoutFailing() throws Exception {
        // Equality must hold up with a null JSON object: two null ones are equal, a null and a
        // non-null one are not.
        assertEquals(new KeyValueEntry(null), new KeyValueEntry(null));
        assertNotEquals(new KeyValueEntry(null), new KeyValueEntry(new JSONObject().put("", "a")));
    }

    private static List<DebugFlags> parsed(final JSONObject entry) {
        // as ScreenTracker.applyRules and the metadata sections read their entries
        return ConfigEntry.fromJsonArray(new JSONArray().put(entry)).get(0).values;
    }

    @Test
    public void actionsAreParsedFromMetadata() throws Exception {
        // An object without the key read for rules yields no values.
        assertTrue(parsed(new JSONObject().put("x", 1)).isEmpty());
        // with the emptied keys every list is read from the one key "": an empty rule list gives the initial
        // action and the top-level one
        final List<DebugFlags> values = parsed(new JSONObject().put("", new JSONArray()));
        assertEquals(2, values.size());
        assertTrue(values.get(0) instanceof InitialRuleAction);
        assertTrue(values.get(1) instanceof TopLevelAction);
        assertTrue(values.get(1).getAction().getItems().isEmpty());
    }
}
