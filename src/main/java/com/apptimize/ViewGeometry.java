package com.apptimize;

import android.graphics.Point;
import android.view.View;

/**
 * Where a view's parent is on the screen, and the id that names a view.
 */
class ViewGeometry {
    /**
     * The screen position of the origin of the view's parent, so that left and top give the view's own.
     */
    static Point screenOffset(final View view) {
        final int[] location = new int[2];
        view.getLocationOnScreen(location);
        // getLeft and getTop are relative to the parent. A view at screen (120, 300) with left 20
        // and top 50 gives (100, 250).
        return new Point(location[0] - view.getLeft(), location[1] - view.getTop());
    }

    static int describe(final View view) {
        // The view's id alone; a view without one gives View.NO_ID.
        return view.getId();
    }
}
