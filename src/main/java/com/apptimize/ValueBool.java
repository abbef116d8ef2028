package com.apptimize;

/**
 * The device gate of actions, for the visitor it belongs to: devices have no gate of their own in this
 * build, so it is on. Passes every candidate.
 */
class ValueBool extends VariantVisitor {
    private FlatteningVisitor owner;

    @Override
    public boolean collect(Candidate candidate) {
        return true;
    }

    /**
     * Always TRUE.
     */
    Boolean getValue() {
        return Boolean.TRUE;
    }

    static FlatteningVisitor setOwner(ValueBool valueBool, FlatteningVisitor owner) {
        valueBool.owner = owner;
        return owner;
    }
}
