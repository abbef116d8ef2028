package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Experiment metadata as the server sends it: its version, id and enrollment index, the conditions on
 * all of it, the visual rules, the feature flag allocations, the dynamic variables (experiments) and the
 * tests with their segments and variants.
 */
public class ExperimentData extends StateNode {

    private static final String KEY_VERSION = "version";
    private static final String KEY_ID = "id";
    private static final String KEY_ENROLLMENT_INDEX = "enrollmentIndex";
    private static final String KEY_CONDITIONS = "conditions";
    private static final String KEY_RULES = "rules";
    private static final String KEY_ALLOCATIONS = "allocations";
    private static final String KEY_EXPERIMENTS = "experiments";
    private static final String KEY_TESTS = "tests";
    private static final String KEY_KEY = "key";
    private static final String KEY_NAME = "name";
    private static final String KEY_LABEL = "label";
    private static final String KEY_START_TIME = "startTime";
    private static final String KEY_SEGMENTS = "segments";
    private static final String KEY_VARIANTS = "variants";
    private static final String KEY_INDEX = "index";
    private static final String KEY_EFFECTS = "effects";

    private final JSONObject json;
    private final int version;
    private final String id;
    private final int enrollmentIndex;
    private final List<Condition> conditions;
    private final List<ActionRule> rules;
    private final Map<String, List<Condition>> allocations;
    private final List<Experiment> experiments;
    private final List<String> tests = new ArrayList<String>();
    private final List<Segment> segments = new ArrayList<Segment>();
    private final List<Candidate> candidates = new ArrayList<Candidate>();

    private ExperimentData(final JSONObject json, final SdkContext context) throws JSONException {
        this.json = json;
        this.version = json.getInt(KEY_VERSION);
        this.id = json.optString(KEY_ID, null);
        this.enrollmentIndex = json.optInt(KEY_ENROLLMENT_INDEX);
        this.conditions = ActionRule.conditionsFromJson(json.optJSONArray(KEY_CONDITIONS), context);

        this.rules = new ArrayList<ActionRule>();
        final JSONArray ruleArray = json.optJSONArray(KEY_RULES);
        for (int i = 0; ruleArray != null && i < ruleArray.length(); i++) {
            rules.add(ActionRule.fromJson(ruleArray.getJSONObject(i), context));
        }

        this.allocations = new HashMap<String, List<Condition>>();
        final JSONObject allocationObject = json.optJSONObject(KEY_ALLOCATIONS);
        if (allocationObject != null) {
            for (Iterator<String> names = allocationObject.keys(); names.hasNext();) {
                final String name = names.next();
                allocations.put(name, ActionRule.conditionsFromJson(allocationObject.getJSONArray(name), context));
            }
        }

        this.experiments = new ArrayList<Experiment>();
        final JSONArray experimentArray = json.optJSONArray(KEY_EXPERIMENTS);
        for (int i = 0; experimentArray != null && i < experimentArray.length(); i++) {
            experiments.add(Experiment.fromJson(experimentArray.getJSONObject(i), context));
        }

        final JSONArray testArray = json.optJSONArray(KEY_TESTS);
        for (int i = 0; testArray != null && i < testArray.length(); i++) {
            addTest(testArray.getJSONObject(i), context);
        }
    }

    private void addTest(final JSONObject test, final SdkContext context) throws JSONException {
        final Long testId = test.getLong(KEY_ID);
        final String testKey = test.getString(KEY_KEY);
        final String testName = test.getString(KEY_NAME);
        final String testLabel = test.optString(KEY_LABEL, null);
        final Long startTime = test.has(KEY_START_TIME) ? test.getLong(KEY_START_TIME) : null;
        tests.add(testKey);
        final JSONArray segmentArray = test.getJSONArray(KEY_SEGMENTS);
        for (int s = 0; s < segmentArray.length(); s++) {
            final JSONObject segmentJson = segmentArray.getJSONObject(s);
            final String segmentName = segmentJson.getString(KEY_NAME);
            final List<Condition> segmentConditions = ActionRule.conditionsFromJson(segmentJson.optJSONArray(KEY_CONDITIONS), context);
            final List<SegmentVariant> variants = new ArrayList<SegmentVariant>();
            final JSONArray variantArray = segmentJson.getJSONArray(KEY_VARIANTS);
            for (int v = 0; v < variantArray.length(); v++) {
                final JSONObject variantJson = variantArray.getJSONObject(v);
                final List<BuildFlags> effects = new ArrayList<BuildFlags>();
                final JSONArray effectArray = variantJson.optJSONArray(KEY_EFFECTS);
                for (int e = 0; effectArray != null && e < effectArray.length(); e++) {
                    effects.add(BuildFlags.fromJson(effectArray.getJSONObject(e), context));
                }
                final SegmentVariant variant = new SegmentVariant(variantJson.getLong(KEY_ID), variantJson.getString(KEY_NAME),
                        variantJson.getInt(KEY_INDEX), ExperimentRuleSet.parse(variantJson, context).getRules(),
                        effects);
                variants.add(variant);
                candidates.add(new Candidate(new ExperimentDefaults(segmentConditions), new ExperimentRuleSet(variant.getAudience()),
                        variant.getId(), testId, testKey, testName, variant.getName(), effects, startTime, variant.getIndex(),
                        testLabel, segmentName));
            }
            segments.add(new Segment(segmentName, segmentConditions, variants));
        }
    }

    public static ExperimentData fromJson(final JSONObject json, final SdkContext context) throws JSONException, ExperimentException {
        return new ExperimentData(json, context);
    }

    public JSONObject toJson() throws JSONException {
        return json;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public int getEnrollmentIndex() {
        return enrollmentIndex;
    }

    @Override
    public List<String> getTests() {
        return Collections.unmodifiableList(tests);
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    public List<ActionRule> getRules() {
        return rules;
    }

    public Map<String, List<Condition>> getAllocations() {
        return allocations;
    }

    public List<Experiment> getExperiments() {
        return experiments;
    }

    public List<Segment> getSegments() {
        return segments;
    }

    /**
     * Visits the candidates in the order of the metadata (a test's variants one after the other) until the
     * visitor stops.
     */
    public void accept(final VariantVisitor visitor) {
        for (Candidate candidate : candidates) {
            if (!visitor.collect(candidate)) {
                break;
            }
        }
        visitor.done();
    }

    public List<Candidate> getCandidates() {
        final List<Candidate> result = new ArrayList<Candidate>();
        accept(new VariantCollector(this, result));
        return result;
    }

    /**
     * Applies the metadata: hands its id to the callback (a new id begins a new session).
     */
    public void apply(final CallbackWrapper callback) {
        callback.deliver(id);
    }

    /**
     * @return the candidate of the given variant id, or null.
     */
    public Candidate getCandidate(final long variantId) {
        for (Candidate candidate : candidates) {
            if (candidate.getVariantId() == variantId) {
                return candidate;
            }
        }
        return null;
    }
}
