package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/**
 * Reads a store inside one transaction: the stored events in the order they were stored, and the stored values.
 */
public interface StoreReader {
    /**
     * Call before close so the transaction counts as successful.
     */
    void markSuccessful();

    void close();

    String get(String key);

    List<JSONObject> readAll();

    int count();

    JSONObject readLastEvent();
}
