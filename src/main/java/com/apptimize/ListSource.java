package com.apptimize;

import java.util.List;

/**
 * A variant of a visual experiment: its value is the list of view changes it makes.
 */
public class ListSource extends ValueSource {

    private final List<ConfigSection> value;

    /**
     * The id and allocation go to ValueSource; the list is kept as passed, without a copy.
     */
    public ListSource(final long id, final double allocation, final List<ConfigSection> value) {
        super(id, allocation);
        this.value = value;
    }

    @Override
    public List<ConfigSection> getValue() {
        return value;
    }
}
