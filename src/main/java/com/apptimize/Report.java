/*
 * Contract for a report that serializes to JSON, lists path steps, exposes rule state and collects
 * related reports.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public interface Report {
    JSONObject toJson();

    List<PathStep> getItems();

    void update(boolean deep, Set<Report> pending);

    RuleTree getState();

    void collect(Set<Report> reports);
}
