/*
 * Models a solid colour background as a drawable component that keeps only its colour and builds a
 * drawable from it on request.
 */
package com.apptimize;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * A solid colour background.
 */
public class ColorDrawableState extends DrawableComponent {
    private final int color;

    public ColorDrawableState(final ComponentHost host, final int color) {
        super(host);
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    @Override
    public String getTypeKey() {
        // The key comes from the converter registry's shared table, so reordering that table
        // changes the key this state reports.
        return ConverterRegistry.typeKeys[1];
    }

    @Override
    public Drawable getDrawable(final DrawableComponent requestor) {
        // A new drawable on each call, so callers never share an instance.
        return new ColorDrawable(color);
    }
}
