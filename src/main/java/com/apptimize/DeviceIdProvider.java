package com.apptimize;

import android.content.Context;
import android.provider.Settings;

/**
 * The id of this device: the platform's id for the app's signing key, user and device.
 */
class DeviceIdProvider {

    /**
     * Can be null when the platform has no id, so callers must allow for it.
     */
    static String getDeviceId(final Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
