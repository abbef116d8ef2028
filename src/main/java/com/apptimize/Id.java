package com.apptimize;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An enrollment: a test id with the variant id and the variant index chosen in it.
 */
class Id implements Serializable {
    final long testId;
    final long variantId;
    final long variantIndex;

    Id(final long testId, final long variantId, final long variantIndex) {
        this.testId = testId;
        this.variantId = variantId;
        this.variantIndex = variantIndex;
    }

    /**
     * Only the test id; two enrollments in the same test give the same value.
     */
    long value() {
        return testId;
    }

    JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("testId", testId);
        jo.put("variantId", variantId);
        jo.put("variantIndex", variantIndex);
        return jo;
    }

    /**
     * Keeps the list order; an empty list gives an empty array.
     */
    static JSONArray toJson(final List<Id> items) throws JSONException {
        JSONArray array = new JSONArray();
        for (Id item : items) {
            array.put(item.toJson());
        }
        return array;
    }
}
