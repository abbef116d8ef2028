/*
 * Accumulates one session's metrics: increment adds to running totals, recordValue replaces a
 * latest value, recordEnrollment notes each experiment id once, and each change stamps lastChange
 * from the clock. currentEvent snapshots these into a ResultsV3, and markUploaded tracks the
 * newest uploaded timestamp. All public methods synchronize on the instance.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Adds up the metrics of the current session and the experiments the user took part in, and knows when
 * they were last uploaded.
 */
public class MetricRecorder {

    private final Clock clock;
    private final Map<String, Double> totals = new HashMap<String, Double>();
    private final Map<String, Double> values = new HashMap<String, Double>();
    private final Set<Long> enrollments = new HashSet<Long>();
    /**
     * -1 until the first change; the constructor does not stamp it.
     */
    private long lastChange = -1L;
    private long lastUpload = -1L;
    private long startTime;
    private String sessionId;

    public MetricRecorder(final Clock clock, final String sessionId) {
        this.clock = clock;
        this.startTime = clock.now();
        this.sessionId = sessionId;
    }

    /**
     * @return the results of the current session as they stand.
     */
    public synchronized ResultsV3 currentEvent() {
        // Values are put over totals, so a name in both takes the value: a total x=3 and a value
        // x=7 give x=7.
        final Map<String, Double> metrics = new HashMap<String, Double>(totals);
        metrics.putAll(values);
        return new ResultsV3(Collections.<Long, ExperimentResult>emptyMap(), new ArrayList<ExperimentResult>(),
                lastChange, startTime, sessionId, metrics);
    }

    public synchronized long getLastUploadTime() {
        return lastUpload;
    }

    /**
     * Begins a new session: the totals start again from zero.
     */
    public synchronized void startSession(final long startTime, final String sessionId) {
        // Restarting with the current session id keeps the counts; a null id always resets.
        if (sessionId != null && sessionId.equals(this.sessionId)) {
            return;
        }
        this.startTime = startTime;
        this.sessionId = sessionId;
        totals.clear();
        values.clear();
        enrollments.clear();
        changed();
    }

    public synchronized void recordEnrollment(final long experimentId) {
        // add returns false for a known id, so a repeat enrollment leaves lastChange alone.
        if (enrollments.add(experimentId)) {
            changed();
        }
    }

    public synchronized void increment(final String name, final double value) {
        final Double total = totals.get(name);
        totals.put(name, total == null ? value : total + value);
        changed();
    }

    public synchronized void recordValue(final String name, final double value) {
        values.put(name, value);
        changed();
    }

    /**
     * Marks the given results as uploaded.
     */
    public synchronized void markUploaded(final ResultsV3 uploaded) {
        // max keeps the mark from going backwards if older results are marked after newer ones.
        lastUpload = Math.max(lastUpload, uploaded.getTimestamp());
    }

    public synchronized void close() {
        // Unlike startSession, this leaves lastChange, the session id and the start time as they
        // are.
        totals.clear();
        values.clear();
        enrollments.clear();
    }

    private void changed() {
        lastChange = clock.now();
    }
}
