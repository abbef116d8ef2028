package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HashBucketRuleTest {

    @Test
    public void triggerTypeIsToldOnlyWhenTheEmptiedKeyHoldsTheEmptiedName() throws Exception {
        // type and name share the emptied key, and the event type name is empty
        Trigger trigger = Trigger.fromJson(new JSONObject().put("", ""));
        assertTrue(trigger instanceof EventTrigger);
        assertEquals("", ((EventTrigger) trigger).getName());
        // an event trigger's own JSON holds its name under that key, so it reads back as another type
        assertTrue(Trigger.fromJson(new EventTrigger("purchase").toJson()) instanceof JsonWrapper);
    }

    @Test
    public void triggerOfAnotherTypeKeepsItsJson() throws Exception {
        // Any other value under that key keeps the object as a JsonWrapper, whose toJson returns
        // the very same JSON.
        JSONObject json = new JSONObject().put("", "timer");
        Trigger trigger = Trigger.fromJson(json);
        assertTrue(trigger instanceof JsonWrapper);
        assertEquals(json, trigger.toJson());
    }

    // no rule with triggers or actions can be read under the emptied keys (see below): build one as fromJson does
    private static HashBucketRule rule(List<Trigger> filters, List<Action> actions) throws Exception {
        // The constructor is private. Its arguments are in this order: triggers, defaults, rule
        // set, actions.
        Constructor<HashBucketRule> c = HashBucketRule.class.getDeclaredConstructor(List.class,
                ExperimentDefaults.class, ExperimentRuleSet.class, List.class);
        c.setAccessible(true);
        return c.newInstance(filters, ExperimentDefaults.DEFAULT, ExperimentRuleSet.EMPTY, actions);
    }

    @Test
    public void bucketTakesTheNullPathWithTheEmptiedDigestName() throws Exception {
        // without triggers there is nothing to hash
        assertNull(HashBucketRule.fromJson(new JSONObject(), null).bucket("0a1b", null));
        // with one, the digest is looked up under its emptied name, which no provider has
        assertNull(rule(Collections.<Trigger>singletonList(new EventTrigger("open")),
                Collections.<Action>emptyList()).bucket("0a1b", "user"));
    }

    @Test(expected = JSONException.class)
    public void ruleWithTriggersIsRejectedUnderTheEmptiedKeys() throws Exception {
        // triggers, actions and audience share the key "": the trigger read as an audience condition has three
        // operands under that key, which Condition rejects
        HashBucketRule.fromJson(new JSONObject().put("", new JSONArray().put(new JSONObject().put("", ""))), null);
    }

    @Test
    public void ruleMatchesWhenItOrAnyOfItsActionsPasses() throws Exception {
        // An action without a segment key has no segment conditions, while one empty condition is
        // enough to make them non-empty.
        Action plain = Action.fromJson(new JSONObject(), null);
        Action segmented = Action.fromJson(new JSONObject().put("segment", new JSONArray().put(new JSONObject())), null);
        Criteria hasSegment = new Criteria() {
            public boolean evaluate(Targetable targetable) {
                return !targetable.getSegmentConditions().isEmpty();
            }
        };
        // The rule has no segment of its own, so it passes only through an action: with both it
        // passes, and with only the plain one it fails.
        DefaultSettings anyAction = new DefaultSettings(hasSegment);
        assertTrue(anyAction.evaluate(rule(Collections.<Trigger>emptyList(), Arrays.asList(plain, segmented))));
        assertFalse(anyAction.evaluate(rule(Collections.<Trigger>emptyList(), Arrays.asList(plain))));
        assertTrue(anyAction.evaluate(segmented));
    }
}
