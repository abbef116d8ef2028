/*
 * Converts in both directions between an Integer color and a ColorDrawableState.
 */
package com.apptimize;

public class IntegerConverter implements BiConverter<Integer, ColorDrawableState> {
    @Override
    public ColorDrawableState convert(Integer color) {
        // The state's first field is left null; convertBack reads only the color back.
        return new ColorDrawableState(null, color);
    }

    @Override
    public Integer convertBack(ColorDrawableState state) {
        return state.getColor();
    }

    @Override
    public Class<Integer> getSourceType() {
        return Integer.class;
    }

    @Override
    public Class<ColorDrawableState> getTargetType() {
        return ColorDrawableState.class;
    }
}
