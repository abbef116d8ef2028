/*
 * Decides when it is built whether the SDK stays active for this device and process. It loads two
 * stored configuration snapshots, a leftover cache file and two device-ID sets kept in
 * preferences, and from them sets the opted-out, paused and selected flags. Some conditions also
 * add the device ID to a stored set and keep a reason in storedData. Later, applyConfig can pause
 * the device from server JSON, log diverts messages while paused, and flushPending turns the
 * loaded snapshot and any marking into events. paused and selected are read and changed under the
 * object's lock.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.text.format.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager
{
    private static final String TAG = ConfigManager.class.getSimpleName();

    private static final String[] STRINGS;

    static
    {
        final String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""
        };
        STRINGS = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++)
        {
            STRINGS[n] = decode(encoded[n]).intern();
        }
    }

    // Each character is XOR-ed with a key that repeats every five positions.
    private static String decode(String value)
    {
        final char[] chars = value.toCharArray();
        for (int n = 0; n < chars.length; n++)
        {
            final int key;
            switch (n % 5)
            {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[n] = (char)(chars[n] ^ key);
        }
        return new String(chars);
    }

    private final File cacheFile;
    private final boolean optedOut;
    private final boolean debuggable;
    private boolean paused = false;
    private boolean selected = false;
    private final Context appContext;

    private String processName = "";

    ConfigSnapshot latestConfig = null;
    ConfigSnapshot cachedConfig = null;

    private String storedData = null;

    public ConfigManager(Context context, SdkContext sdkContext, boolean isProduction, boolean isDebugEnabled)
    {
        appContext = context.getApplicationContext();
        debuggable = isDebugEnabled;

        // With neither the debug nor the production flag, no storage is touched and the manager
        // starts paused, not opted out and not selected.
        if (!isDebugEnabled && !isProduction)
        {
            cacheFile = null;
            optedOut = false;
            storedData = null;
            selected = false;
            paused = true;
            return;
        }

        // Below API 14 the manager also starts paused, after reporting a message.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            cacheFile = null;
            optedOut = false;
            storedData = null;
            selected = false;
            paused = true;
            Apptimize.reportMessage(STRINGS[2]);
            return;
        }

        // The process name is looked up only in production; in a debug-only run it stays empty, so
        // the keys and the cache file name take their form without a process name.
        if (isProduction)
        {
            // Any failure here leaves the process name empty.
            try
            {
                final int pid = android.os.Process.myPid();

                final ActivityManager activityManager =
                    (ActivityManager)context.getSystemService(STRINGS[9]);

                // Any exception thrown while iterating, for example from a null process list, is
                // swallowed by the catch below.
                for (final ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses())
                {
                    if (processInfo.pid == pid)
                    {
                        processName = processInfo.processName;
                        break;
                    }
                }
            }
            catch (Exception ignored)
            {
            }
        }

        // buildConfigKey reads processName, so this load must come after the process lookup above.
        latestConfig = ConfigStorage.loadConfig(context, sdkContext, buildConfigKey());
        if (latestConfig != null)
        {
            AppLogger.logDebugConsole(TAG, STRINGS[11] + latestConfig.getTimestamp().getTime() 
                + " " + latestConfig.getTimestamp() + STRINGS[3] + latestConfig.getDetails());
        }

        cachedConfig = ConfigStorage.loadCachedConfig(context, sdkContext, buildCachedConfigKey());
        if (cachedConfig != null)
        {
            AppLogger.logDebugConsole(TAG, STRINGS[7] + cachedConfig.getTimestamp().getTime() 
                + " " + cachedConfig.getTimestamp());
        }

        // Allow the disk read while the cache file is located and read.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try
        {
            // The final cacheFile field is assigned on this path only, and its name uses the
            // device ID and, when present, the process name.
            cacheFile = new File(context.getCacheDir(), buildCacheFileName());
            storedData = readCacheFile();
        }
        finally
        {
            StrictMode.setThreadPolicy(oldPolicy);
        }

        // A cache file left from an earlier run is recorded once and then removed.
        if (storedData != null)
        {
            persistIdentity();
            cacheFile.delete();
        }

        // This compares the first element of the split details with a stored string, and on a
        // match records the device with a fixed reason that overwrites any reason taken from the
        // cache file.
        if (latestConfig != null && latestConfig.getDetails() != null && latestConfig.getDetails().length() > 0)
        {
            final String[] parts = latestConfig.getDetails().split("");
            if (parts.length > 0 && parts[0].equals(STRINGS[10]))
            {
                storedData = STRINGS[12];
                persistIdentity();
            }
        }

        // The latest configuration is not at least a minute newer than the cached one.
        if (storedData == null && latestConfig != null && cachedConfig != null
            && latestConfig.getTimestamp().getTime() < cachedConfig.getTimestamp().getTime() + DateUtils.MINUTE_IN_MILLIS)
        {
            storedData = STRINGS[5];
            persistIdentity();
        }

        // The device counts as opted out only if its ID is in this stored set, so a missing
        // preference yields an empty set and false.
        final Set<String> optedOutIds = loadStringSet(STRINGS[8]);
        optedOut = optedOutIds.contains(UserStore.getDeviceId(appContext));
        AppLogger.logDebugConsole(TAG, STRINGS[6] + optedOut + STRINGS[4] + optedOutIds);

        // Membership in this second set sets both selected and paused, replacing the defaults.
        final Set<String> pausedIds = loadStringSet(STRINGS[1]);
        selected = pausedIds.contains(UserStore.getDeviceId(appContext));
        paused = selected;
    }

    /**
     * Reads the whole cache file.
     *
     * @return - the file content, or null when the file is missing or cannot be read
     */
    public String readCacheFile() {
        String fileContent = null;

        // A missing file returns null before any Scanner is created, so the catch handles only
        // read failures.
        if (!cacheFile.exists()) {
            return null;
        }

        Scanner s = null;

        try {
            s = new Scanner(cacheFile, STRINGS[19]);
            // next() on an empty file throws, which the catch logs, so the method then also
            // returns null.
            fileContent = s.useDelimiter(STRINGS[18]).next();
        } catch (Exception e) { AppLogger.logDebugConsole(TAG, STRINGS[17] + e); }
        finally { if (s != null) { s.close(); } }

        return fileContent;
    }

    private void persistIdentity()
    {
        // The device ID is added to a HashSet, so recording it again leaves a single entry. The
        // set is written back as a JSON array string.
        final String deviceId = UserStore.getDeviceId(appContext);
        AppLogger.logWarningTagged(TAG, STRINGS[36] + storedData);

        final Set<String> optoutSet = loadStringSet(STRINGS[37]);
        optoutSet.add(deviceId);
        saveValue(STRINGS[35], new JSONArray(optoutSet).toString());
    }

    public void applyConfig(JSONObject config)
    {
        boolean pause = false;

        // The opt-out set is parsed before the try, so the finally block below can test it even if
        // saving the pause set throws.
        final Set<String> optoutSet = parseStringSet(config, STRINGS[22]);
        try
        {
            final Set<String> pauseSet = parseStringSet(config, STRINGS[21]);
            saveValue(STRINGS[20], new JSONArray(pauseSet).toString());
        }
        finally 
        {
            if (optoutSet.contains(UserStore.getDeviceId(appContext)))
            {
                synchronized (this)
                {
                    // pause is true only when the flag changes from false to true. Two calls with
                    // the device listed therefore fire handlePaused once, and that call is made
                    // outside the lock.
                    pause = !paused;
                    paused = true;
                    selected = true;
                }

                if (pause)
                {
                    Apptimize.handlePaused();
                }
            }
        }
    }

    /**
     * With a process name the file name joins a prefix, the process name and the device ID, which
     * gives each process its own cache file.
     */
    private String buildCacheFileName() {
        if (processName.equals("")) {
            return STRINGS[23] + UserStore.getDeviceId(appContext);
        }
        return STRINGS[24] + processName + "" + UserStore.getDeviceId(appContext);
    }

    private String buildConfigKey()
    {
        if (processName.equals("")) {
            return STRINGS[13];
        }
        return STRINGS[14] + processName;
    }

    private String buildCachedConfigKey()
    {
        if (processName.equals("")) {
            return STRINGS[34];
        }
        return STRINGS[33] + processName;
    }

    public synchronized boolean isPaused()
    {
        return paused;
    }

    public String getConfigPath(Context context)
    {
        return ConfigStorage.getConfigFile(context, buildConfigKey()).getAbsolutePath();
    }

    public synchronized void setPaused(boolean val)
    {
        this.paused = val;
    }

    public boolean log(ApptimizeOptions.LogLevel level, String tag, String body)
    {
        if (isPaused())
        {
            // The prefix embeds the device ID when the device was selected. Otherwise it depends
            // on debuggable and, in debug, on flowFlag.
            final String prefix = (!selected) ?
                (debuggable ? (Apptimize.flowFlag != 0 ? STRINGS[29] : STRINGS[28]) :
                    STRINGS[29]) :
                    STRINGS[30] + UserStore.getDeviceId(appContext) + STRINGS[31]
                ;

            // A level that maps to none of the cases logs nothing, yet the method still returns
            // true.
            switch (LogLevelMap.switchMap[level.ordinal()])
            {
                case 1:
                    AppLogger.logVerboseTaggedConsole(tag, prefix + body);
                    break;
                case 2:
                    AppLogger.logDebugTaggedConsole(tag, prefix + body);
                    break;
                case 3:
                    AppLogger.logInfoTaggedConsole(tag, prefix + body);
                    break;
                case 4:
                    AppLogger.logWarningTaggedConsole(tag, prefix + body);
                    break;
                case 5:
                    AppLogger.logErrorTaggedConsole(tag, prefix + body);
                    break;
            }
            return true;
        }
        // Returning false means nothing was logged here.
        return false;
    }

    public synchronized boolean writeCacheFile(String data)
    {
        // Allow the disk write on this thread.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try
        {
            FileOutputStream fos = null;
            boolean written = false;
            try
            {
                fos = new FileOutputStream(cacheFile);
                // An unsupported charset throws UnsupportedEncodingException, an IOException, so
                // it yields false.
                final byte[] highBytes = data.getBytes(STRINGS[32]);
                fos.write(highBytes, 0, highBytes.length);
                fos.flush();
                written = true;
            }
            catch (IOException unused)
            {
                written = false;
            }
            finally
            {
                if (fos != null)
                {
                    try
                    {
                        fos.close();
                    }
                    catch (IOException unused)
                    {
                        // Returning from this finally overrides the result, so a failed close
                        // reports false even after a successful write and flush.
                        return false;
                    }
                }
            }
            return written;
        }
        finally
        {
            // Remember to restore the old policy.
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public synchronized void clearCache()
    {
        final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try
        {
            cacheFile.delete();
        }
        finally
        {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public synchronized boolean isEnabled()
    {
        // Either flag alone disables the SDK. For example, optedOut=false and paused=true gives
        // false.
        return !optedOut && !paused;
    }

    private synchronized Set<String> loadStringSet(String settingsKey)
    {
        final Set<String> outputSet = new HashSet<String>();
        // A missing key gives null and so an empty set.
        final String memorySetting = PreferenceStore.getInstance().getString(appContext, settingsKey, null);
        if (memorySetting != null)
        {
            try
            {
                final JSONArray json = new JSONArray(memorySetting);
                // On a JSON error the set keeps whatever entries were added before it, and the
                // error is logged rather than thrown.
                for (int sp = 0; sp != json.length(); ++sp)
                {
                    outputSet.add(json.getString(sp));
                }
            }
            catch (JSONException toRethrow)
            {
                AppLogger.logErrorWithThrowable(TAG, STRINGS[0], toRethrow);
            }
        }
        return outputSet;
    }

    private synchronized void saveValue(String key, String value)
    {
        PreferenceStore.getInstance().putString(appContext, key, value);
    }

    private static Set<String> parseStringSet(JSONObject sourceJson, String fieldName)
    {
        final Set<String> outputSet = new HashSet<String>();
        // A missing or non-array field yields an empty set. Entries that fail getString are logged
        // and skipped one by one, so the rest are still kept.
        JSONArray jsonArray = sourceJson.optJSONArray(fieldName);
        if (jsonArray != null)
        {
            for (int i = 0; i != jsonArray.length(); ++i)
            {
                try
                {
                    final String deviceIdStr = jsonArray.getString(i);
                    outputSet.add(deviceIdStr);
                }
                catch (JSONException toRethrow)
                {
                    AppLogger.logErrorWithThrowable(TAG, STRINGS[38], toRethrow);
                }
            }
        }
        return outputSet;
    }

    public void flushPending(SdkContext sdkContext)
    {
        if (latestConfig != null) {
            final Map<String, Object> customTags = new HashMap<String, Object>();
            if (latestConfig.getDetails() != null && latestConfig.getDetails().length() > 0) {
                customTags.put(STRINGS[15], latestConfig.getDetails());
            }
            sdkContext.getEventReporter().recordEvent(EventType.LATEST_CONFIG, customTags);

            // Clearing the snapshot makes the config event fire at most once per loaded snapshot.
            latestConfig = null;
        }

        // A stored reason wins over the opted-out flag, and the else-if limits each call to at
        // most one DEVICE_MARKED event.
        if (storedData != null && storedData.length() != 0) {
            final Map<String, Object> customTags = new HashMap<String, Object>();
            customTags.put(STRINGS[16], storedData);
            sdkContext.getEventReporter().recordEvent(EventType.DEVICE_MARKED, customTags);
        }
        else if (optedOut) {
            sdkContext.getEventReporter().record(EventType.DEVICE_MARKED);
        }
    }

    public static void cleanupStaleFiles(Context context, SdkContext sdkContext)
    {
        final File cacheDir = ConfigStorage.getConfigDir(context);

        // listFiles returns null when the directory is missing or unreadable, and the null check
        // guards against that.
        File[] files = cacheDir.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                // Only files whose names start with one of three stored prefixes are passed to
                // loadConfig, each under its own file name as the key.
                if (f.getName().startsWith(STRINGS[25])
                    || f.getName().startsWith(STRINGS[26])
                    || f.getName().startsWith(STRINGS[27]))
                {
                    ConfigStorage.loadConfig(context, sdkContext, f.getName());
                }
            }
        }
    }
}
