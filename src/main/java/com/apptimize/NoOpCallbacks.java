package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NoOpCallbacks implements StoreReader {
  public NoOpCallbacks(AnalyticsManager actAnalytics) {
    this.outer = actAnalytics;
  }

  final AnalyticsManager outer;

  @Override
  public void clear() {
    // do nothing
  }

  @Override
  public void reset() {
    // do nothing
  }

  @Override
  public String getString(String key) {
    return null;
  }

  @Override
  public List<JSONObject> getEntries() {
    return new ArrayList<>();
  }

  @Override
  public int size() {
    return 0;
  }

  @Override
  public JSONObject getJson() {
    return null;
  }
}
