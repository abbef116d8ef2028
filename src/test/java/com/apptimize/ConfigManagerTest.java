/*
 * Tests how ConfigManager pauses itself when a metadata response lists this device, and how log
 * then returns true so public calls skip their work. setUp gives the device a fixed Android ID,
 * rebuilds the PreferenceStore singleton and reads ConfigManager's key table, which listing() uses
 * to build a response. The pause is shown to persist across a new ConfigManager, to apply from the
 * start when both constructor flags are false, and to stop GuardedLifecycleListener from passing
 * events on.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The kill switch: the server lists this device, the library pauses, and ConfigManager.log tells public calls to skip.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    private static final ApptimizeOptions.LogLevel INFO = ApptimizeOptions.LogLevel.INFO;

    private Context context;
    private String[] strings;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Clearing the static INSTANCE before init makes init run again in each test;
        // listedDeviceStaysPausedAfterRestart shows the pause outlives a ConfigManager, so state
        // could otherwise carry over between tests.
        Field instance = PreferenceStore.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        PreferenceStore.init(null);
        // The keys are read from ConfigManager's own table by index, so listing() writes the same
        // keys that applyConfig reads.
        Field field = ConfigManager.class.getDeclaredField("STRINGS");
        field.setAccessible(true);
        strings = (String[]) field.get(null);
    }

    /** A metadata response whose opt-out and pause lists name this device. */
    private JSONObject listing(String deviceId) throws Exception {
        return new JSONObject()
                .put(strings[22], new JSONArray().put(deviceId))
                .put(strings[21], new JSONArray().put(deviceId));
    }

    @Test
    public void killSwitchPausesAndLogSaysSkip() throws Exception {
        // With the third argument true the manager starts enabled, and log returns false, meaning
        // the call goes ahead.
        ConfigManager manager = new ConfigManager(context, null, true, false);
        assertTrue(manager.isEnabled());
        assertFalse(manager.log(INFO, "test", "call"));

        // The listed id comes from UserStore.getDeviceId, so it is the same id the manager checks
        // the lists against.
        manager.applyConfig(listing(UserStore.getDeviceId(context)));

        assertTrue(manager.isPaused());
        assertFalse(manager.isEnabled());
        assertTrue(manager.log(INFO, "test", "call"));
    }

    @Test
    public void anotherDeviceListedChangesNothing() throws Exception {
        ConfigManager manager = new ConfigManager(context, null, true, false);
        manager.applyConfig(listing("device-2"));
        assertFalse(manager.isPaused());
        assertFalse(manager.log(INFO, "test", "call"));
    }

    @Test
    public void listedDeviceStaysPausedAfterRestart() throws Exception {
        // The paused instance is thrown away, and the new one built on the same context reads the
        // pause back.
        new ConfigManager(context, null, true, false).applyConfig(listing(UserStore.getDeviceId(context)));

        ConfigManager restarted = new ConfigManager(context, null, true, false);
        assertTrue(restarted.isPaused());
        assertFalse(restarted.isEnabled());
    }

    @Test
    public void neitherProductionNorDebugStartsPaused() {
        ConfigManager manager = new ConfigManager(context, null, false, false);
        assertTrue(manager.isPaused());
        // While paused, log returns true even at ERROR level.
        assertTrue(manager.log(ApptimizeOptions.LogLevel.ERROR, "test", "call"));
    }

    @Test
    public void pausedGuardKeepsLifecycleEventsFromTheListener() {
        final List<String> seen = new ArrayList<String>();
        ConfigManager manager = new ConfigManager(context, null, true, false);
        GuardedLifecycleListener guarded = new GuardedLifecycleListener(manager, new LifecycleListener() {
            @Override
            public void refresh() {
                seen.add("refresh");
            }

            @Override
            public void refreshOnActivity(Activity activity) {
                seen.add("activity");
            }
        });

        // The first refresh reaches the listener; after setPaused(true) neither refresh nor
        // refreshOnActivity does, so the null activity is never passed on and seen holds one
        // entry.
        guarded.refresh();
        manager.setPaused(true);
        guarded.refresh();
        guarded.refreshOnActivity(null);
        assertEquals(1, seen.size());
    }
}
