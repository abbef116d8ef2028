/*
 * Reads the smallest screen width in dp straight from a Configuration, with no conversion or
 * fallback.
 */
package com.apptimize;

import android.content.res.Configuration;

class ScreenMetrics
{
    public static int getSmallestScreenWidthDp( Configuration configuration )
    {
        return configuration.smallestScreenWidthDp;
    }
}
