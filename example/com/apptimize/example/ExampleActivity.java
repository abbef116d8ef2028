package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeOptions;

/**
 * The one screen of a small app that uses the library: it starts the library and prints what each call gives back.
 */
public class ExampleActivity extends Activity {
    private static final String TAG = "Example";
    private static final String APP_KEY = "example-app-key";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Apptimize.setup(this, APP_KEY, new ApptimizeOptions()
                .setSetupInBackground(false)
                .setLogLevel(ApptimizeOptions.LogLevel.VERBOSE));
        Log.i(TAG, "setup returned");
    }
}
