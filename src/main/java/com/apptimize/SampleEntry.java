package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One variant of previewed metadata, as the dashboard is told of it.
 */
class SampleEntry extends JSONObject {

    SampleEntry(final SyncManager syncManager, final Long testId, final Candidate candidate, final Element element)
            throws JSONException {
        put("testId", testId);
        put("variantId", candidate.getVariantId());
        put("variantName", candidate.getVariantName());
    }
}
