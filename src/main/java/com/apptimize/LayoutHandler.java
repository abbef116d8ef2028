/*
 * Binds a LinearLayout's orientation as an Integer: getValue reads it, setValue passes it to
 * setOrientation, and getMethod finds that setter by reflection, throwing NoSuchMethodException if
 * it is absent.
 */
package com.apptimize;

import android.widget.LinearLayout;

import java.lang.reflect.Method;

/**
 * The orientation of a {@link LinearLayout}.
 */
class LayoutHandler implements ValueBinding<Integer, LinearLayout> {
    @Override
    public Integer getValue(final LinearLayout layout) {
        return layout.getOrientation();
    }

    @Override
    public void setValue(final LinearLayout layout, final Integer orientation) {
        // The Integer is unboxed here, so a null orientation throws NullPointerException.
        layout.setOrientation(orientation);
    }

    @Override
    public Class<LinearLayout> getValueType() {
        return LinearLayout.class;
    }

    @Override
    public Method getMethod() throws NoSuchMethodException {
        return LinearLayout.class.getMethod("setOrientation", int.class);
    }
}
