package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The small persistent state every start needs: the customer user id, the anonymous user id and the app version,
 * kept by PreferenceStore as setup creates it (init, then initStorage for the cross-process lock).
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        restart();
    }

    /** What a new process sees: no store yet and nothing remembered about the version. */
    private static void restart() throws Exception {
        // Clearing the cached instance and the remembered flags makes the next calls read storage
        // again, as a new process would.
        setStatic(PreferenceStore.class, "INSTANCE", null);
        setStatic(UserStore.class, "firstRun", null);
        setStatic(UserStore.class, "versionUpdated", null);
        PreferenceStore.init(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    public void customerUserIdSurvivesRestart() throws Exception {
        UserStore.saveUserId(context, "customer-7");
        restart();
        assertEquals("customer-7", UserStore.getPersistedValue(context));

        // a null id (the customer logged out) removes it
        UserStore.saveUserId(context, null);
        restart();
        assertNull(UserStore.getPersistedValue(context));
    }

    @Test
    public void anonymousUserIdIsMadeOnceAndKept() throws Exception {
        String userId = UserStore.getUserId(context, null);
        assertNotNull(userId);
        restart();
        assertEquals(userId, UserStore.getUserId(context, null));
    }

    @Test
    public void appVersionSurvivesRestart() throws Exception {
        // With nothing stored yet, a start is both a first run and an update.
        assertTrue(UserStore.isFirstRun(context, null));
        assertTrue(UserStore.isVersionUpdated(context, null));

        // After a restart the stored version equals the current one, so neither flag holds.
        restart();
        assertFalse(UserStore.isFirstRun(context, null));
        assertFalse(UserStore.isVersionUpdated(context, null));
    }

    @Test
    public void anotherStoredVersionIsAnUpdateButNotAFirstRun() throws Exception {
        // A stored version that differs from the current one, here "0.9 1", means an earlier run
        // on another version.
        PreferenceStore.getInstance().putString(context, UserStore.lookupTable[28], "0.9 1");
        restart();
        assertFalse(UserStore.isFirstRun(context, null));
        assertTrue(UserStore.isVersionUpdated(context, null));
    }

    @Test
    public void clearForgetsEverything() throws Exception {
        UserStore.saveUserId(context, "customer-7");
        PreferenceStore.getInstance().clear(context);
        assertNull(UserStore.getPersistedValue(context));
    }

    @Test
    public void lockThatCannotBeTakenDropsTheAccessAndReadsGiveTheirDefaults() {
        PreferenceStore store = PreferenceStore.getInstance();
        store.putString(context, "k", "v");

        // the lock file's name is emptied text, so the lock falls on the files dir itself and cannot be taken
        store.initStorage(context);
        // After the failed lock, this write is dropped, and reads return the given defaults, even
        // for "k", which held "v" before.
        store.putString(context, "k", "w");
        assertTrue(store.getBoolean(context, "b", true));
        assertEquals(7L, store.getLong(context, "l", 7L));
        assertEquals("fallback", store.getString(context, "k", "fallback"));
    }
}
