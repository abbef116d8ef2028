package com.apptimize;

/**
 * A variant whose value is a dynamic variable's value of type Double.
 */
public class DoubleSource extends ValueSource {

    // the experiment type this variant belongs to, as Experiment checks it; its names are hidden, so empty
    static final String TYPE = "";

    private final Double value;

    /**
     * The value is a boxed Double, so a variant may carry null.
     */
    public DoubleSource(final long id, final double allocation, final Double value) {
        super(id, allocation);
        this.value = value;
    }

    @Override
    public Double getValue() {
        return value;
    }
}
