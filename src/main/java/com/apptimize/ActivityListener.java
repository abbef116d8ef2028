/*
 * Receives an Activity through its single callback, onActivity.
 */
package com.apptimize;

import android.app.Activity;

public interface ActivityListener {
    void onActivity(Activity activity);
}
