/*
 * convert runs the inner converter and then the outer one, and convertBack undoes them in reverse,
 * outer first; the source type comes from the inner converter and the target type from the outer
 * one.
 */
package com.apptimize;

import org.json.JSONException;

/**
 * Chains two converters: A to B with the inner one, then B to C with the outer one.
 */
public class MergeConverter<A, B, C> implements BiConverter<A, C> {
    private final BiConverter<B, C> outer;
    private final BiConverter<A, B> inner;

    private MergeConverter(final BiConverter<B, C> outer, final BiConverter<A, B> inner) {
        this.outer = outer;
        this.inner = inner;
    }

    public static <A, B, C> MergeConverter<A, B, C> compose(final BiConverter<B, C> outer,
                                                           final BiConverter<A, B> inner) {
        return new MergeConverter<>(outer, inner);
    }

    @Override
    public C convert(final A source) throws JSONException {
        // A JSONException from either step passes straight out, and the outer step never runs if
        // the inner one throws.
        return outer.convert(inner.convert(source));
    }

    @Override
    public A convertBack(final C target) throws JSONException {
        // The outer converter must go first here: it takes the C and yields the B that
        // inner.convertBack needs.
        return inner.convertBack(outer.convertBack(target));
    }

    @Override
    public Class<? extends C> getTargetType() {
        return outer.getTargetType();
    }

    @Override
    public Class<A> getSourceType() {
        return inner.getSourceType();
    }
}
