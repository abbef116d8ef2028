package com.apptimize;

/**
 * Gives a value for the objects of one type, and its default value for any other object. As a filter of
 * candidates it passes those it gives true for.
 */
abstract class TypedEvaluator<T, V> extends VariantVisitor {

    private final Class<T> type;
    private final V defaultValue;

    TypedEvaluator(final Class<T> type, final V defaultValue) {
        this.type = type;
        this.defaultValue = defaultValue;
    }

    public V getDefaultValue() {
        return defaultValue;
    }

    public V apply(final Object target) {
        // Null and objects of other types get the default, since isInstance is false for them.
        return type.isInstance(target) ? evaluate(type.cast(target)) : defaultValue;
    }

    protected abstract V evaluate(T target);

    @Override
    public boolean collect(final Candidate candidate) {
        // Only Boolean.TRUE passes: a null or non-Boolean result fails, and so does a candidate of
        // another type unless the default is TRUE.
        return Boolean.TRUE.equals(apply(candidate));
    }
}
