package com.apptimize;

/**
 * A variant whose value is a dynamic variable's value of type Integer.
 */
public class IntegerSource extends ValueSource {

    // the experiment type this variant belongs to, as Experiment checks it; its names are hidden, so empty
    static final String TYPE = "";

    private final Integer value;

    /**
     * The id and allocation go to the base class; value may be null and is returned as given.
     */
    public IntegerSource(final long id, final double allocation, final Integer value) {
        super(id, allocation);
        this.value = value;
    }

    @Override
    public Integer getValue() {
        return value;
    }
}
