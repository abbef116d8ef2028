/*
 * Robolectric unit tests for experiment configuration: reporting enrollment changes between two
 * configs, reading experiments, variants and effects from metadata, and reading variables back
 * from JSON. config() builds a minimal ExperimentConfig whose only varying parts are whether test
 * 10 exists and which variant ids are enrolled. changes() turns the listener callbacks into
 * strings, so one list comparison checks both which calls are made and their order. The remaining
 * tests call the static helpers of ExperimentResolver, BuildFlags and Experiment directly, with no
 * Apptimize setup.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExperimentConfigTest {

    // one test (id 10) with variants A (id 100) and B (id 101), or no test at all
    private static ExperimentConfig config(boolean withTest, Long... enrolled) throws Exception {
        JSONObject metadata = new JSONObject().put("version", 1);
        if (withTest) {
            JSONArray variants = new JSONArray()
                    .put(new JSONObject().put("id", 100).put("name", "A").put("index", 0))
                    .put(new JSONObject().put("id", 101).put("name", "B").put("index", 1));
            metadata.put("tests", new JSONArray().put(new JSONObject().put("id", 10).put("key", "k").put("name", "t")
                    .put("segments", new JSONArray().put(new JSONObject().put("name", "s").put("variants", variants)))));
        }
        ExperimentContext context = new ExperimentContext("app", null, null, 1, ExperimentData.fromJson(metadata, null),
                Collections.<Long>emptySet(), null, true);
        return new ExperimentConfig(context, new HashMap<String, KeyedVariable>(), new HashMap<String, KeyedVariable>(),
                new HashMap<String, Long>(), new HashSet<>(Arrays.asList(enrolled)), new HashSet<String>(),
                new ArrayList<ConfigEntry>());
    }

    /**
     * Records "+name" for each enrollment and "-name reason" for each unenrollment, in the order
     * notifyEnrollmentChanges calls them.
     */
    private static List<String> changes(ExperimentConfig before, ExperimentConfig after) {
        final List<String> calls = new ArrayList<>();
        ExperimentConfig.notifyEnrollmentChanges(before, after, new ExperimentListener() {
            public void onEnrolled(Candidate candidate) {
                calls.add("+" + candidate.getVariantName());
            }

            public void onUnenrolled(Candidate candidate, Apptimize.UnenrollmentReason reason) {
                calls.add("-" + candidate.getVariantName() + " " + reason);
            }
        });
        return calls;
    }

    @Test
    public void enrollmentChangesBetweenConfigsAreReported() throws Exception {
        // With no earlier config every enrolled variant counts as new. With identical enrollments
        // nothing is reported.
        assertEquals(Arrays.asList("+A"), changes(null, config(true, 100L)));
        assertEquals(Collections.emptyList(), changes(config(true, 100L), config(true, 100L)));
        // Moving from 100 to 101 inside the same test reports the unenrollment from A
        // (VARIANT_CHANGED) before the enrollment in B.
        assertEquals(Arrays.asList("-A VARIANT_CHANGED", "+B"), changes(config(true, 100L), config(true, 101L)));
        assertEquals(Arrays.asList("-A EXPERIMENT_STOPPED"), changes(config(true, 100L), config(false)));
        // The test still exists but no variant is enrolled, which is reported as OTHER, unlike the
        // test's removal, which is EXPERIMENT_STOPPED.
        assertEquals(Arrays.asList("-A OTHER"), changes(config(true, 100L), config(true)));
    }

    @Test
    public void experimentFromMetadataIsRefusedWithEmptiedKeys() {
        // name and type are read from the same emptied key: a name must not be empty, a type must equal ""
        assertThrows(ExperimentException.class, () -> Experiment.fromJson(new JSONObject().put("", "test"), null));
        assertThrows(ExperimentException.class, () -> Experiment.fromJson(new JSONObject().put("", ""), null));
    }

    @Test
    public void variantsAreFoundByIdAndByVariableKey() {
        Map<Long, ExperimentResult> byId = new HashMap<>();
        Map<String, KeyedVariable> byKey = new HashMap<>();
        Map<String, Long> variantIdsByName = new HashMap<>();
        ExperimentRequest request = new ExperimentRequest(new StringSource(7L, 50, "blue"), "color", Origin.DEFAULT);

        // Both helpers read the same request: one keys the result by variant id 7, the other keys
        // the variable by "color" and records its variant id under that key.
        ExperimentResolver.putResultById(request, byId);
        ExperimentResolver.putVariableWithId(request, byKey, variantIdsByName);

        Candidate candidate = byId.get(7L).candidate;
        assertEquals(7L, candidate.getVariantId());
        assertEquals("color", candidate.getTestKey());
        KeyedVariable variable = byKey.get("color");
        assertTrue(variable instanceof StringVariable);
        assertEquals("blue", variable.getValue());
        assertEquals(Long.valueOf(7L), variantIdsByName.get("color"));
        // a variant without a value gives no result
        ExperimentResolver.putResultById(new ExperimentRequest(new IntegerSource(3L, 10, null), "n", null), byId);
        assertEquals(1, byId.size());
    }

    @Test
    public void eachVariantTypeGivesItsEffects() throws Exception {
        // A boolean source yields a code-block effect whose method name is the source's value.
        BuildFlags codeBlock = ExperimentResolver.buildEffects(new BooleanSource(1L, 0, "variant1"), "block").get(0);
        assertEquals("variant1", ((BooleanVariable) codeBlock).getMethodName());
        JSONObject section = new JSONObject().put("", new JSONArray().put(new JSONObject()).put(new JSONObject()));
        // One section whose JSON holds a two-element array gives two effects, the first of them a
        // ViewNodeEvent.
        List<BuildFlags> changes = ExperimentResolver.buildEffects(
                new ListSource(4L, 0, Arrays.asList(ConfigSection.fromJson(section))), "screen");
        assertEquals(2, changes.size());
        assertTrue(changes.get(0) instanceof ViewNodeEvent);
    }

    @Test
    public void variablesAreReadBackFromTheirJson() throws Exception {
        // Round trip: toJson then BuildFlags.fromJson restores the subclass, key, value and
        // default flag.
        KeyedVariable stored = (KeyedVariable) BuildFlags.fromJson(new IntegerVariable("count", 4, true,
                ExperimentDefaults.DEFAULT, ExperimentRuleSet.EMPTY).toJson(), null);
        assertTrue(stored instanceof IntegerVariable);
        assertEquals("count", stored.getKey());
        assertEquals(4, stored.getValue());
        assertTrue(stored.usesDefaultValue());
        // an effect of another type is kept as its raw payload
        assertTrue(BuildFlags.fromJson(new JSONObject().put("type", "other"), null) instanceof DefaultEvent);
    }
}
