package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

/**
 * The app's resources, with which drawable components are built and rendered.
 */
public class AppContext {
    final Resources resources;

    public AppContext(final Resources resources) {
        this.resources = resources;
    }

    // Draws the bitmap at the density of the app's screen.
    public void drawBitmap(final BitmapDrawable drawable) {
        // This only sets the density the bitmap is scaled to. Nothing is drawn here.
        drawable.setTargetDensity(resources.getDisplayMetrics());
    }
}
