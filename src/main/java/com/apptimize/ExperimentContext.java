/*
 * An immutable value object: every field is final and the id set is an unmodifiable copy, so the
 * with methods return new contexts that differ in one field. toJson and fromJson are a round trip
 * through the same keys, with the etag stored under "event" and the hash under "eventType".
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Experiment metadata together with what came with it: the app key, the server's tag (ETag) of the
 * response and the hash of the keys it was asked for with, when it was fetched, the forced experiment ids
 * it was evaluated with, the installation that stored it and whether it is the applied (active) state.
 */
public class ExperimentContext {

    private static final String KEY_APP_KEY = "appKey";
    private static final String KEY_EVENT = "event";
    private static final String KEY_EVENT_TYPE = "eventType";
    private static final String KEY_VERSION = "version";
    private static final String KEY_DATA = "data";
    private static final String KEY_EXPERIMENT_IDS = "experimentIds";
    private static final String KEY_INSTANCE_ID = "instanceId";
    private static final String KEY_ACTIVE = "active";
    private static final String KEY_CUSTOMER_USER_ID = "customerUserId";

    private final String appKey;
    private final String etag;
    private final String hash;
    private final long version;
    private final StateNode data;
    private final Set<Long> experimentIds;
    private final String instanceId;
    private final boolean active;
    private final String customerUserId;

    public ExperimentContext(final String appKey, final String etag, final String hash, final long version,
                             final StateNode data, final Set<Long> experimentIds, final String instanceId,
                             final boolean active) {
        // The public constructor always starts with no customer user id; only withCustomerUserId
        // and fromJson set one.
        this(appKey, etag, hash, version, data, experimentIds, instanceId, active, null);
    }

    private ExperimentContext(final String appKey, final String etag, final String hash, final long version,
                              final StateNode data, final Set<Long> experimentIds, final String instanceId,
                              final boolean active, final String customerUserId) {
        this.appKey = appKey;
        this.etag = etag;
        this.hash = hash;
        this.version = version;
        this.data = data;
        // The ids are copied into a new set, so later changes to the caller's set do not show
        // here. Duplicate ids collapse, and a null set throws.
        this.experimentIds = Collections.unmodifiableSet(new HashSet<Long>(experimentIds));
        this.instanceId = instanceId;
        this.active = active;
        this.customerUserId = customerUserId;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * @return the server's tag of the response that brought the metadata.
     */
    public String getEtag() {
        return etag;
    }

    /**
     * @return the hash of the keys that the metadata was asked for with.
     */
    public String getHash() {
        return hash;
    }

    /**
     * @return when the metadata was fetched, in milliseconds.
     */
    public long getVersion() {
        return version;
    }

    public StateNode getData() {
        return data;
    }

    public Set<Long> getExperimentIds() {
        return experimentIds;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public boolean isActive() {
        return active;
    }

    public ExperimentContext withExperimentIds(final Set<Long> ids) {
        // Keeps every other field, including the customer user id, and copies the new ids the same
        // way the constructor does.
        return new ExperimentContext(appKey, etag, hash, version, data, ids, instanceId, active, customerUserId);
    }

    public ExperimentContext withCustomerUserId(final String userId) {
        return new ExperimentContext(appKey, etag, hash, version, data, experimentIds, instanceId, active, userId);
    }

    public JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put(KEY_APP_KEY, appKey);
        json.put(KEY_EVENT, etag);
        json.put(KEY_EVENT_TYPE, hash);
        json.put(KEY_VERSION, version);
        // data must be an ExperimentData here, or the cast throws ClassCastException.
        json.put(KEY_DATA, ((ExperimentData) data).toJson());
        // Ids are written in the set's iteration order, which is not fixed; fromJson reads them
        // back into a set, so the order does not matter.
        json.put(KEY_EXPERIMENT_IDS, new JSONArray(experimentIds));
        json.put(KEY_INSTANCE_ID, instanceId);
        json.put(KEY_ACTIVE, active);
        // put with a null value leaves the key out, so a null etag, hash, instance id or customer
        // user id is simply absent from the JSON.
        json.put(KEY_CUSTOMER_USER_ID, customerUserId);
        return json;
    }

    public static ExperimentContext fromJson(final JSONObject json, final SdkContext context)
            throws JSONException, ExperimentException {
        final Set<Long> ids = new HashSet<Long>();
        // The ids array, version, data and active flag are required: if any of them is missing,
        // its getter throws JSONException.
        final JSONArray array = json.getJSONArray(KEY_EXPERIMENT_IDS);
        for (int i = 0; i < array.length(); i++) {
            ids.add(array.getLong(i));
        }
        // The optional string fields fall back to null when absent. For example, a context saved
        // with etag "e1" and no hash reads back as etag "e1" and hash null.
        return new ExperimentContext(json.optString(KEY_APP_KEY, null), json.optString(KEY_EVENT, null),
                json.optString(KEY_EVENT_TYPE, null), json.getLong(KEY_VERSION),
                ExperimentData.fromJson(json.getJSONObject(KEY_DATA), context), ids,
                json.optString(KEY_INSTANCE_ID, null), json.getBoolean(KEY_ACTIVE),
                json.optString(KEY_CUSTOMER_USER_ID, null));
    }
}
