package com.apptimize;

/**
 * A variant whose value is the name of the method that runs a code-block variant.
 */
public class BooleanSource extends ValueSource {

    // the experiment type this variant belongs to, as Experiment checks it; its names are hidden, so empty
    static final String TYPE = "";

    private final String value;

    /**
     * The method name is kept as given.
     */
    public BooleanSource(final long id, final double allocation, final String value) {
        super(id, allocation);
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
