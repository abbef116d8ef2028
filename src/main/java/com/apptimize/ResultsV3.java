package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The results of an evaluation of the experiments: the experiments the user is in, by id, and those
 * left out; when they last changed (-1 for not yet), the session they belong to and the metric totals recorded in it.
 */
public class ResultsV3 {

    private final Map<Long, ExperimentResult> results;
    private final List<ExperimentResult> ignored;
    private final long timestamp;
    private final long startTime;
    private final String sessionId;
    private final Map<String, Double> metrics;

    public ResultsV3(final Map<Long, ExperimentResult> results, final List<ExperimentResult> ignored, final long timestamp) {
        this(results, ignored, timestamp, timestamp, null, Collections.<String, Double>emptyMap());
    }

    public ResultsV3(final Map<Long, ExperimentResult> results, final List<ExperimentResult> ignored, final long timestamp,
                     final long startTime, final String sessionId, final Map<String, Double> metrics) {
        this.results = Collections.unmodifiableMap(new HashMap<Long, ExperimentResult>(results));
        this.ignored = Collections.unmodifiableList(new ArrayList<ExperimentResult>(ignored));
        this.timestamp = timestamp;
        this.startTime = startTime;
        this.sessionId = sessionId;
        this.metrics = Collections.unmodifiableMap(new HashMap<String, Double>(metrics));
    }

    public Map<Long, ExperimentResult> getResults() {
        return results;
    }

    public List<ExperimentResult> getIgnored() {
        return ignored;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Map<String, Double> getMetrics() {
        return metrics;
    }
}
