/*
 * StoreReader that holds an EventStore but returns nothing from it: get and readLastEvent give
 * null, readAll gives a new empty list, count gives zero, and markSuccessful and close do nothing.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NoOpCallbacks implements StoreReader {
  public NoOpCallbacks(EventStore actAnalytics) {
    this.outer = actAnalytics;
  }

  final EventStore outer;

  @Override
  public void markSuccessful() {
    // do nothing
  }

  @Override
  public void close() {
    // do nothing
  }

  @Override
  public String get(String key) {
    return null;
  }

  @Override
  public List<JSONObject> readAll() {
    return new ArrayList<>();
  }

  @Override
  public int count() {
    return 0;
  }

  @Override
  public JSONObject readLastEvent() {
    return null;
  }
}
