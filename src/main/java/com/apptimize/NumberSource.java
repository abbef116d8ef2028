package com.apptimize;

import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * Condition operand read from the feature flags of the evaluation context.
 */
class NumberSource extends ActionBase {

    private final String name;

    public NumberSource(final String name) {
        this.name = name;
    }

    @Override
    public Object createValue(final Element element) {
        // Read on every evaluation, so a changed flag shows in the next one.
        return element.getFlags().get(name);
    }

    @Override
    public void reset() {
    }

    @Override
    @SneakyThrows
    public void applyJson(final JSONObject json) {
        // the key Condition.fromJson reads this operand from
        json.put(Condition.strings[57], name);
    }
}
