package com.apptimize;

import android.graphics.drawable.Drawable;

/**
 * Thrown for a drawable that no {@link DrawableComponent} models.
 */
public class UnsupportedDrawableException extends UnsupportedAccess {
    public UnsupportedDrawableException(final Drawable drawable) {
        // String.valueOf gives the message "null" for a null drawable.
        super(String.valueOf(drawable));
    }
}
