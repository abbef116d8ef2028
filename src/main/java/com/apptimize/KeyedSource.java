package com.apptimize;

import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * Condition operand read from the key groups of the evaluation context; its path also names the URL template
 * that {@link Condition#getKeys} fills.
 */
class KeyedSource extends ActionBase {

    private final String path;

    public KeyedSource(final String path) {
        this.path = path;
    }

    String getPath() {
        return path;
    }

    @Override
    public Object createValue(final Element element) {
        return element.getGroups().get(path);
    }

    /**
     * Nothing to reset: the operand holds only its path.
     */
    @Override
    public void reset() {
    }

    @Override
    @SneakyThrows
    public void applyJson(final JSONObject json) {
        // the key Condition.fromJson reads this operand from
        json.put(Condition.strings[53], path);
    }
}
