package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * An action of a hash-bucket rule, with the segment and audience conditions under which it applies. Its other
 * fields are kept as the JSON it was read from.
 */
public class Action implements Targetable, TargetingNode {

    private final JSONObject json;
    private final ExperimentDefaults segment;
    private final ExperimentRuleSet audience;

    private Action(final JSONObject json, final ExperimentDefaults segment, final ExperimentRuleSet audience) {
        this.json = json;
        this.segment = segment;
        this.audience = audience;
    }

    /**
     * One JSON object yields both the segment and the audience conditions. It is also kept whole
     * for toJson.
     */
    public static Action fromJson(final JSONObject json, final SdkContext ctx) {
        return new Action(json, ExperimentDefaults.fromJson(json, ctx), ExperimentRuleSet.parse(json, ctx));
    }

    public JSONObject toJson() {
        return json;
    }

    @Override
    public List<Condition> getSegmentConditions() {
        return segment.getConditions();
    }

    @Override
    public List<Condition> getAudienceConditions() {
        return audience.getRules();
    }

    /**
     * The criteria is handed this action and decides the match from its condition lists.
     */
    @Override
    public boolean matches(final Criteria criteria) {
        return criteria.evaluate(this);
    }

    /**
     * An action is a leaf: it never has children.
     */
    @Override
    public List<TargetingNode> getChildren() {
        return Collections.emptyList();
    }
}
