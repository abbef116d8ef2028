/*
 * Models an absent background: it has no host, and its drawable is always null whatever the
 * requestor.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

/**
 * No background.
 */
public class EmptyDrawableState extends DrawableComponent {
    public EmptyDrawableState() {
        super(null);
    }

    @Override
    public String getTypeKey() {
        return ConverterRegistry.typeKeys[0];
    }

    @Override
    public Drawable getDrawable(final DrawableComponent requestor) {
        return null;
    }
}
