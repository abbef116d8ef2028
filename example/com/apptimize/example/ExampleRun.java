package com.apptimize.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the example app under Robolectric (see README.md, "Example and start"): it creates ExampleActivity and
 * prints the app's and the library's log to the console. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() {
        // This must be set before the activity is built, or the lines logged during onCreate go
        // unprinted.
        ShadowLog.stream = System.out;
        // setup() drives the activity through create, start and resume, so onCreate runs here.
        Robolectric.buildActivity(ExampleActivity.class).setup();
    }
}
