/*
 * Adapts ColorJsonConverter to packed Android color ints: fromRgb builds a fully opaque color from
 * three components, and toRgbComponents unpacks one into red, green, blue and alpha, in that
 * order.
 */
package com.apptimize;

import android.graphics.Color;

public class RgbColorConverter extends ColorJsonConverter<Integer> {
    @Override
    protected Integer fromRgb(int r, int g, int b) {
        return Color.rgb(r, g, b);
    }

    @Override
    protected int[] toRgbComponents(final Integer color) {
        final int red = Color.red(color);
        final int green = Color.green(color);
        final int blue = Color.blue(color);
        final int alpha = Color.alpha(color);
        return new int[] { red, green, blue, alpha };
    }

    @Override
    public Class<Integer> getTargetType() {
        return Integer.class;
    }
}
