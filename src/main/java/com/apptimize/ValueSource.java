/*
 * Reads and writes one variant of an experiment as JSON. The two static methods form a pair.
 * fromJson chooses the subclass by the experiment's type string. toJson writes the same three keys
 * back, so that fromJson can read the result again.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * A variant of an experiment: its id, the share of users it gets, and the value it gives.
 */
public abstract class ValueSource {

    // the keys of a variant's JSON
    static final String ID = "id";
    static final String ALLOCATION = "allocation";
    static final String VALUE = "value";

    private final long id;
    private final double allocation;

    protected ValueSource(final long id, final double allocation) {
        this.id = id;
        this.allocation = allocation;
    }

    public long getId() {
        return id;
    }

    public double getAllocation() {
        return allocation;
    }

    public abstract Object getValue();

    /**
     * Reads a variant of an experiment of the given type.
     */
    @SneakyThrows
    public static ValueSource fromJson(final JSONObject json, final String type) {
        // The id and the allocation must be present and numeric. SneakyThrows passes a
        // JSONException from getLong or getDouble on to the caller unchecked.
        final long id = json.getLong(ID);
        final double allocation = json.getDouble(ALLOCATION);
        // isNull is true both for a missing key and for an explicit JSON null. Either way, the
        // scalar sources below get a null value.
        final boolean hasValue = !json.isNull(VALUE);
        if (BooleanSource.TYPE.equals(type)) {
            return new BooleanSource(id, allocation, hasValue ? json.getString(VALUE) : null);
        } else if (StringSource.TYPE.equals(type)) {
            return new StringSource(id, allocation, hasValue ? json.getString(VALUE) : null);
        } else if (IntegerSource.TYPE.equals(type)) {
            return new IntegerSource(id, allocation, hasValue ? json.getInt(VALUE) : null);
        } else if (DoubleSource.TYPE.equals(type)) {
            return new DoubleSource(id, allocation, hasValue ? json.getDouble(VALUE) : null);
        }
        // Any type other than the four scalar ones is read as a list of config sections. Its value
        // must then be an array, because getJSONArray throws on null or on anything else.
        final List<ConfigSection> sections = new ArrayList<>();
        final JSONArray array = json.getJSONArray(VALUE);
        for (int i = 0; i < array.length(); i++) {
            sections.add(ConfigSection.fromJson(array.getJSONObject(i)));
        }
        return new ListSource(id, allocation, sections);
    }

    @SneakyThrows
    public static JSONObject toJson(final ValueSource source) {
        final JSONObject json = new JSONObject();
        json.put(ID, source.getId());
        json.put(ALLOCATION, source.getAllocation());
        if (source instanceof ListSource) {
            final JSONArray array = new JSONArray();
            for (final ConfigSection section : ((ListSource) source).getValue()) {
                array.put(section.toJson());
            }
            json.put(VALUE, array);
        } else {
            // JSONObject.NULL keeps the key present, whereas put with null would remove it. A null
            // value therefore round-trips: it is written as NULL, isNull reads it as true, and the
            // value comes back as null.
            json.put(VALUE, source.getValue() == null ? JSONObject.NULL : source.getValue());
        }
        return json;
    }
}
