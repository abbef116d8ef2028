package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The results of an evaluation of the experiments: the experiments the user is in, by id, and those
 * left out; when they were made (-1 for not yet), and the session they belong to.
 */
public class ResultsV3 {

    private final Map<Long, ExperimentResult> results;
    private final List<ExperimentResult> ignored;
    private final long timestamp;
    private final long startTime;
    private final String sessionId;

    public ResultsV3(final Map<Long, ExperimentResult> results, final List<ExperimentResult> ignored, final long timestamp) {
        this(results, ignored, timestamp, timestamp, null);
    }

    public ResultsV3(final Map<Long, ExperimentResult> results, final List<ExperimentResult> ignored, final long timestamp,
                     final long startTime, final String sessionId) {
        this.results = Collections.unmodifiableMap(new HashMap<Long, ExperimentResult>(results));
        this.ignored = Collections.unmodifiableList(new ArrayList<ExperimentResult>(ignored));
        this.timestamp = timestamp;
        this.startTime = startTime;
        this.sessionId = sessionId;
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
}
