/*
 * Tests how Condition evaluates rules against one fixed Element, where evaluate gives true, false,
 * or null when the result can't be told. Most rules are built through the private constructor by
 * condition(), with single() and compound() as shortcuts, and are run against a fresh element()
 * each time. The tests cover numeric and string comparison, regular expressions, lists and sets,
 * flags and key lookups, three-valued AND, OR and NOT, writing conditions to JSON, and Element
 * equality.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConditionTest {

    // The metadata keys are emptied, so fromJson cannot give an operator; the rules below are built directly.
    private static Condition condition(ValueType type, ActionBase source, Operator operator, Object value)
            throws Exception {
        // The constructor is looked up by its exact parameter types, so a change to Condition's
        // constructor signature fails here at run time with NoSuchMethodException, not at compile
        // time.
        Constructor<Condition> c = Condition.class.getDeclaredConstructor(
                ValueType.class, ActionBase.class, Operator.class, Object.class, SdkContext.class);
        c.setAccessible(true);
        // Every rule in this file is built here with a null SdkContext, so all evaluations below
        // run without one.
        return c.newInstance(type, source, operator, value, null);
    }

    private static Condition single(String attribute, Operator operator, Object value) throws Exception {
        // The attributes passed here ("age", "level", "color", "missing") are all looked up in the
        // user map that element() builds, or are absent from it.
        return condition(ValueType.SINGLE, new VariableNode(attribute), operator, value);
    }

    private static Condition compound(Operator operator, Condition... children) throws Exception {
        // A compound rule has no operand source; its value is the child list, which is empty when
        // no children are given, as in the AND case at the end of combinesWithThreeValuedLogic.
        return condition(ValueType.COMPOUND, null, operator, Arrays.asList(children));
    }

    /**
     * Builds a new fixture on each call, so tests that call element() twice get equal but separate
     * objects; config holds "empty" with a null value, so HAS_KEY and IS_NULL both hold for it
     * while "nope" is absent.
     */
    private static Element element() {
        final Map<String, Object> config = new HashMap<>();
        config.put("appVersion", "2.10.1");
        config.put("empty", null);
        // The source answers only from config: isEnabled is false for every id and getHistory
        // returns null.
        AttributeSource source = new AttributeSource() {
            public Map<String, Object> getAttributes() { return config; }
            public Object getValue(String key) { return config.get(key); }
            public boolean containsKey(String key) { return config.containsKey(key); }
            public boolean isEnabled(String id) { return false; }
            public List<Map<String, Object>> getHistory() { return null; }
        };
        Map<String, Object> user = new HashMap<>();
        user.put("age", 30);
        user.put("level", "12");
        user.put("color", "Blue");
        Map<String, Boolean> flags = Collections.singletonMap("beta", true);
        Map<String, Set<String>> groups = Collections.<String, Set<String>>singletonMap("tags",
                new HashSet<>(Arrays.asList("a", "b")));
        return new Element(source, user, new HashMap<String, Object>(), flags,
                new ArrayList<Map<String, Object>>(), groups, "session", 0);
    }

    @Test
    public void conditionFromMetadataCannotTellWithEmptiedKeys() throws Exception {
        // no operand and an unknown operator: the code's own "can't tell"
        assertNull(Condition.fromJson(new JSONObject(), null).evaluate(element()));
        // every operand is read from the same emptied key, so one value counts as several operands
        assertThrows(JSONException.class,
                () -> Condition.fromJson(new JSONObject().put("", "age"), null));
    }

    @Test
    public void comparesNumbersAndNumericStrings() throws Exception {
        Element e = element();
        // The string "29.5" is compared as a number: 30 > 29.5 is true, and 30 <= 29 is false.
        assertEquals(true, single("age", Operator.GREATER_THAN, "29.5").evaluate(e));
        assertEquals(false, single("age", Operator.LESS_THAN_OR_EQUAL, 29).evaluate(e));
        // "level" is stored as the string "12", so a numeric string on the attribute side also
        // equals the integer 12.
        assertEquals(true, single("level", Operator.EQUALS, 12).evaluate(e));
        // a number against a word cannot be compared
        assertNull(single("age", Operator.EQUALS, "thirty").evaluate(e));
    }

    @Test
    public void comparesStringsIgnoringCaseAndByRegex() throws Exception {
        Element e = element();
        assertEquals(true, single("color", Operator.EQUALS, "blue").evaluate(e));
        // "Blue" has a capital B, so "bl.*" matches only if regex matching ignores case; for the
        // same reason "b.ue" matches, which makes its NOT_MATCHES_REGEX false.
        assertEquals(true, single("color", Operator.MATCHES_REGEX, "bl.*").evaluate(e));
        assertEquals(false, single("color", Operator.NOT_MATCHES_REGEX, "b.ue").evaluate(e));
        // An invalid pattern such as "(" gives null instead of throwing.
        assertNull(single("color", Operator.MATCHES_REGEX, "(").evaluate(e));
        // ordering is only defined for versions
        assertNull(single("color", Operator.GREATER_THAN, "a").evaluate(e));
        // a missing attribute cannot be told
        assertNull(single("missing", Operator.EQUALS, "x").evaluate(e));
    }

    @Test
    public void versionsCannotBeToldWithTheEmptiedVersionPattern() throws Exception {
        Condition c = condition(ValueType.SINGLE, new FilterNode("appVersion"), Operator.GREATER_THAN, "2.9");
        assertNull(c.evaluate(element()));
    }

    @Test
    public void matchesListsAndSets() throws Exception {
        Element e = element();
        // IN ignores case as well: "BLUE" in the list matches "Blue", and NOT_IN with "blue" is
        // false for the same reason.
        assertEquals(true, condition(ValueType.LIST, new VariableNode("color"), Operator.IN,
                Arrays.<Object>asList("red", "BLUE")).evaluate(e));
        assertEquals(false, condition(ValueType.LIST, new VariableNode("color"), Operator.NOT_IN,
                Arrays.<Object>asList("blue")).evaluate(e));
        // an unknown element and no match: can't tell
        assertNull(condition(ValueType.LIST, new VariableNode("age"), Operator.IN,
                Arrays.<Object>asList(null, 1)).evaluate(e));
        // The tags group is {a, b}: {b, c} shares b and gives true, while {c} shares nothing and
        // gives false.
        assertEquals(true, condition(ValueType.SET, new KeyedSource("tags"), Operator.INTERSECTS,
                new HashSet<>(Arrays.asList("b", "c"))).evaluate(e));
        assertEquals(false, condition(ValueType.SET, new KeyedSource("tags"), Operator.INTERSECTS,
                new HashSet<>(Arrays.asList("c"))).evaluate(e));
    }

    @Test
    public void readsFlagsAndKeys() throws Exception {
        Element e = element();
        // IS_TRUE takes no comparison value, so null is passed; the "beta" flag in element() is
        // true.
        assertEquals(true, condition(ValueType.SINGLE, new NumberSource("beta"), Operator.IS_TRUE, null)
                .evaluate(e));
        // Key lookups have no operand source; the value is the key name checked in the config map.
        assertEquals(true, condition(ValueType.KEY_LOOKUP, null, Operator.HAS_KEY, "empty").evaluate(e));
        assertEquals(true, condition(ValueType.KEY_LOOKUP, null, Operator.IS_NULL, "empty").evaluate(e));
        assertEquals(true, condition(ValueType.KEY_LOOKUP, null, Operator.MISSING_KEY, "nope").evaluate(e));
        assertEquals(true, condition(ValueType.KEY_LOOKUP, null, Operator.IS_INVALID_OPERATOR, "").evaluate(e));
    }

    @Test
    public void combinesWithThreeValuedLogic() throws Exception {
        Element e = element();
        // Against age 30, "yes" is true, "no" is false and "unknown" is null because "missing" is
        // absent.
        Condition yes = single("age", Operator.EQUALS, 30);
        Condition no = single("age", Operator.EQUALS, 31);
        Condition unknown = single("missing", Operator.EQUALS, 1);
        assertEquals(true, compound(Operator.AND, yes, yes).evaluate(e));
        assertNull(compound(Operator.AND, yes, unknown).evaluate(e));
        // One false settles AND even when the other child is unknown, while true with unknown
        // stays null.
        assertEquals(false, compound(Operator.AND, unknown, no).evaluate(e));
        // One true settles OR even when the other child is unknown; false with unknown stays null.
        assertEquals(true, compound(Operator.OR, unknown, yes).evaluate(e));
        assertNull(compound(Operator.OR, no, unknown).evaluate(e));
        assertNull(compound(Operator.NOT, unknown).evaluate(e));
        // NOT with two children gives null rather than negating either of them.
        assertNull(compound(Operator.NOT, yes, no).evaluate(e));
        // IS_UNDEFINED and IS_DEFINED test whether a child could be told, not its truth: an
        // unknown child is undefined, and a false child is still defined.
        assertEquals(true, compound(Operator.IS_UNDEFINED, unknown).evaluate(e));
        assertEquals(true, compound(Operator.IS_DEFINED, no).evaluate(e));
        assertNull(compound(Operator.AND).evaluate(e));
    }

    @Test
    public void conditionWithoutAnOperandIsWrittenWithItsValueLeftOut() throws Exception {
        Condition noOperand = condition(ValueType.SINGLE, null, Operator.EQUALS, "x");
        assertNull(noOperand.evaluate(element()));
        // toJsonArrayFor still writes a rule it can't evaluate, so both entries appear and the
        // length is 2.
        assertEquals(2, Condition.toJsonArrayFor(Arrays.asList(noOperand, single("age", Operator.EQUALS, 30)),
                element()).length());
    }

    @Test
    public void elementsDifferingInTheirGroupsAreNotEqual() {
        Element e = element();
        // withVersion with the same version gives an equal Element with an equal hash, while
        // withGroups with an empty map does not, so the groups take part in equals.
        Element copy = e.withVersion(e.getVersion());
        assertEquals(e, copy);
        assertEquals(e.hashCode(), copy.hashCode());
        assertNotEquals(e, e.withGroups(Collections.<String, Set<String>>emptyMap()));
    }
}
