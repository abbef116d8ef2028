package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * The drawable that a view holds, around the one a {@link DrawableComponent} models.
 */
public class ComponentHost {
    private final Drawable drawable;

    private ComponentHost(final Drawable drawable) {
        this.drawable = drawable;
    }

    public static ComponentHost of(final Drawable drawable) {
        return new ComponentHost(drawable);
    }

    // Unwraps inset, scale, clip and other wrapping drawables.
    public static Drawable resolveDrawable(Drawable drawable) {
        // Loops because wrappers can nest; a wrapper holding nothing yields null, which ends the
        // loop.
        while (drawable instanceof DrawableWrapper) {
            drawable = ((DrawableWrapper) drawable).getDrawable();
        }
        return drawable;
    }
}
