/*
 * Gathers device, app and process facts for the SDK and keeps a few of them cached in static
 * fields after the first lookup. Text it needs (preference keys, log messages, reflection names,
 * JSON keys) comes from lookupTable, which the static initializer fills before any method can run.
 * Version and user-id state live in PreferenceStore, and the firstRun and versionUpdated flags are
 * filled together by one comparison of the installed version with the stored one. The current
 * activity is found from the given context when possible, and otherwise by reflection over the
 * process's activity records. Work sent to the main thread goes through a main-looper Handler, or
 * through a background executor when there is no main looper.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStore
{
    /**
     * Holds one string per entry of the encoded table, in the same order; every other member reads
     * its text from here by fixed index.
     */
    static final String[] lookupTable = new String[46];
    static
    {
        // Encoded string table, decoded once at class load
        final String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", ""
        };
        for (int k = 0; k < encoded.length; k++) {
            char[] chars = encoded[k].toCharArray();
            for (int q = 0; q < chars.length; q++) {
                int mask;
                // The XOR mask cycles with the character position modulo 5, so positions 0 to 4
                // use 125, 80, 92, 46 and 41, and position 5 starts again at 125.
                switch (q % 5) {
                    case 0:
                        mask = 125;
                        break;
                    case 1:
                        mask = 80;
                        break;
                    case 2:
                        mask = 92;
                        break;
                    case 3:
                        mask = 46;
                        break;
                    default:
                        mask = 41;
                        break;
                }
                chars[q] = (char) (chars[q] ^ mask);
            }
            // Interning makes equal decoded strings share one instance.
            lookupTable[k] = new String(chars).intern();
        }
    }

    /**
     * Null means checkVersion has not run yet; checkVersion sets this and versionUpdated together.
     */
    private static Boolean firstRun = null;
    private static Boolean versionUpdated = null;

    /**
     * Set of subject-name pieces that must all appear in a signing certificate for checkDebuggable
     * to treat the build as debuggable.
     */
    private static final Set<String> certificateSubjectParts = new HashSet<String>(
            Arrays.asList(lookupTable[45],
                    lookupTable[44],
                    lookupTable[43]));
    /**
     * Null when the process has no main looper, in which case runOnMainThread falls back to the
     * background executor.
     */
    private static final Handler mainHandler = Looper.getMainLooper() != null ? new Handler(Looper.getMainLooper()) : null;

    /**
     * Cached result of checkDebuggable, read and written only inside the synchronized
     * isDebuggable.
     */
    private static Boolean debuggable = null;

    /**
     * Cached by getCpuAbi on first call, because the build's ABI list does not change while the
     * process runs.
     */
    private static String cpuAbi = null;

    public static final String tag = UserStore.class.getSimpleName();

    public static String getUserId(Context context, SdkContext sdkContext) {
        final AtomicReference<String> userIdValue = new AtomicReference<String>(null);
        // Switching to the application context keeps preference access tied to the app, not to a
        // short-lived activity.
        context = context.getApplicationContext();
        userIdValue.set(PreferenceStore.getInstance().getString(context, lookupTable[30], null));
        if (userIdValue.get() == null) {
            // When nothing is stored, the same reference is handed to LoadKeyAction so whatever it
            // sets becomes the return value; if it sets nothing, null is returned.
            PreferenceStore.getInstance().runWithContext(context, new LoadKeyAction(userIdValue));
        }
        return userIdValue.get();
    }

    public static boolean isFirstRun(Context context, SdkContext sdkContext) {
        // The first call does the package lookup and later calls read the cached flag, so the
        // answer stays fixed for the life of the process.
        if (firstRun == null) {
            checkVersion(context, sdkContext);
        }
        return firstRun;
    }

    public static boolean isVersionUpdated(Context context, SdkContext sdkContext) {
        if (versionUpdated == null) {
            checkVersion(context, sdkContext);
        }
        return versionUpdated;
    }

    private static void checkVersion(Context context, SdkContext sdkContext) {
        // Both flags start false so that a failed package lookup below still leaves non-null
        // values for the boxed returns to unbox.
        firstRun = false;
        versionUpdated = false;
        PackageInfo packageInfo;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.logErrorWithThrowable(tag, lookupTable[29], e);
            return;
        }

        // The version name and code are joined with a space, e.g. "2.1 21", so a change in either
        // one counts as an update.
        String version = packageInfo.versionName + " " + packageInfo.versionCode;
        String storedVersion = PreferenceStore.getInstance().getString(context, lookupTable[27], null);
        // First run means no version has been stored yet; every first run is also counted as an
        // update by the check below.
        firstRun = storedVersion == null;
        if (storedVersion == null || !version.equals(storedVersion)) {
            versionUpdated = true;
            PreferenceStore.getInstance().putString(context, lookupTable[28], version);
        }
    }

    public static String getPersistedValue(Context context) {
        return PreferenceStore.getInstance().getString(context, lookupTable[37], null);
    }

    public static void saveUserId(Context context, String userId) {
        PreferenceStore.getInstance().runWithContext(context, new SaveKeyAction(userId));
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static boolean hasWindowFocus(Context context) {
        final Activity activity = getCurrentActivity(context);
        return activity != null && activity.hasWindowFocus();
    }

    public static Activity getCurrentActivity(Context context) {
        // Cheap checks come first: the context itself, then the base context of a wrapper, before
        // the reflective search.
        if (context instanceof Activity) {
            return (Activity) context;
        }
        try {
            if (context instanceof ContextWrapper && (((ContextWrapper) context).getBaseContext() instanceof Activity)) {
                return (Activity) ((ContextWrapper) context).getBaseContext();
            }

            // Otherwise look up the first non-paused activity record through reflection
            Class activityThreadClass = Class.forName(lookupTable[10]);
            Object activityThread = activityThreadClass.getMethod(lookupTable[1]).invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField(lookupTable[2]);
            activitiesField.setAccessible(true);
            Object activitiesObject = activitiesField.get(activityThread);
            if (activitiesObject == null) {
                return null;
            }

            Map activities = (Map) activitiesObject;
            // Returns the first record whose paused flag is false, so when several are unpaused
            // the map's iteration order decides which activity is returned.
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField(lookupTable[7]);
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField(lookupTable[8]);
                    activityField.setAccessible(true);
                    Object activityObject = activityField.get(activityRecord);
                    return (Activity) activityObject;
                }
            }
        } catch (ClassNotFoundException e) {
            AppLogger.logErrorConsoleWithThrowable(tag, lookupTable[4], e);
        } catch (IllegalAccessException e) {
            AppLogger.logErrorConsoleWithThrowable(tag, lookupTable[6], e);
        } catch (InvocationTargetException e) {
            AppLogger.logErrorConsoleWithThrowable(tag, lookupTable[5], e);
        } catch (NoSuchFieldException e) {
            AppLogger.logErrorConsoleWithThrowable(tag, lookupTable[3], e);
        } catch (NoSuchMethodException e) {
            AppLogger.logErrorConsoleWithThrowable(tag, lookupTable[0], e);
        } catch (ClassCastException e) {
            AppLogger.logErrorConsoleWithThrowable(tag, lookupTable[9], e);
        }
        return null;
    }

    /**
     * Synchronized so that concurrent first calls compute and store the cached result only once.
     */
    public static synchronized boolean isDebuggable(Context context, SdkContext sdkContext) {
        if (debuggable == null) {
            debuggable = checkDebuggable(context, sdkContext);
        }
        return debuggable;
    }

    private static boolean checkDebuggable(Context context, SdkContext sdkContext) {
        // Bit 1 << 1 is ApplicationInfo.FLAG_DEBUGGABLE, so a build with that flag is accepted
        // without reading certificates.
        if ((context.getApplicationInfo().flags & (1 << 1)) != 0) {
            return true;
        }

        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.logWarningTaggedWithThrowable(tag, lookupTable[40], e);
            return false;
        }

        CertificateFactory certificateFactory;
        try {
            certificateFactory = CertificateFactory.getInstance(lookupTable[41]);
        } catch (CertificateException e) {
            AppLogger.logWarningTaggedWithThrowable(tag, lookupTable[42], e);
            return false;
        }

        // Each signature is parsed as an X.509 certificate; its subject name is split into pieces,
        // and the build counts as debuggable if the pieces include every entry of
        // certificateSubjectParts.
        for (Signature signature : packageInfo.signatures) {
            try {
                X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(
                        new ByteArrayInputStream(signature.toByteArray()));

                Set<String> subjectParts = new HashSet<String>(
                        Arrays.asList(certificate.getSubjectX500Principal().getName().split("")));

                if (subjectParts.containsAll(certificateSubjectParts)) {
                    return true;
                } else if ((packageInfo.applicationInfo.flags & 2) != 0 && sdkContext != null) {
                    sdkContext.getEventReporter().recordEvent(EventType.SIGNING_CERTIFICATE, new CertificateHolder(certificate));
                }
            } catch (CertificateException e) {
                AppLogger.logWarningWithThrowable(tag, lookupTable[39], e);
            }
        }
        // Reached when no signing certificate matches.
        return false;
    }

    public static String getDeviceName(ApptimizeOptions options, String appKey) {
        // appKey must be at least six characters long, or substring throws; e.g. model "Pixel 7"
        // and key "abcdef123" give "Pixel 7 abcdef".
        return options.getDeviceName() != null ?
                options.getDeviceName() : Build.MODEL + " " + appKey.substring(0, 6);
    }

    public static JSONObject getDeviceInformation(Context context, boolean wifiConnected) throws JSONException {
        // Builds five entries: two fixed values from lookupTable, the OS release, the Wi-Fi flag
        // and the app version name.
        JSONObject deviceInformationMap = new JSONObject();
        deviceInformationMap.put(lookupTable[11], lookupTable[17]);
        deviceInformationMap.put(lookupTable[13], lookupTable[16]);
        deviceInformationMap.put(lookupTable[14], Build.VERSION.RELEASE);
        deviceInformationMap.put(lookupTable[12], wifiConnected);
        deviceInformationMap.put(lookupTable[15], getAppVersionName(context));
        return deviceInformationMap;
    }

    public static String getCpuAbi() {
        if (cpuAbi != null) {
            return cpuAbi;
        }

        // From Lollipop on, the first entry of SUPPORTED_ABIS is the device's preferred ABI; older
        // releases only offer CPU_ABI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cpuAbi = Build.SUPPORTED_ABIS[0];
        } else {
            cpuAbi = Build.CPU_ABI;
        }
        return cpuAbi;
    }

    public static boolean isPrimaryAbi() {
        String primaryCpuAbi = getCpuAbi();
        // Needs the ABI prefix from lookupTable[35], excludes the one exact value lookupTable[34],
        // and excludes anything isSecondaryAbi accepts.
        return (
                primaryCpuAbi.startsWith(lookupTable[35])
                        && !primaryCpuAbi.equals(lookupTable[34])
                        && !isSecondaryAbi());
    }

    public static boolean isSecondaryAbi() {
        String primaryCpuAbi = getCpuAbi();
        return primaryCpuAbi.equals(lookupTable[26]) || primaryCpuAbi.startsWith(lookupTable[25]);
    }

    public static boolean hasAbiSuffix() {
        return getCpuAbi().endsWith(lookupTable[22]);
    }

    public static boolean matchesKnownAbi() {
        return getCpuAbi().equals(lookupTable[38]);
    }

    public static String getDeviceId(Context context) {
        String deviceId = "";
        // Devices below Ice Cream Sandwich get the empty string and never call DeviceIdProvider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            deviceId = DeviceIdProvider.getDeviceId(context);
        }
        return deviceId;
    }

    public static boolean isMainProcess(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // getCurrentProcessName returns "" when the process cannot be found, and that never
            // matches a declared process name, so the result is then false.
            return packageInfo.applicationInfo.processName.equals(getCurrentProcessName(context));
        }
        catch (PackageManager.NameNotFoundException e) {
            AppLogger.logErrorTagged(tag, lookupTable[36]);
            return false;
        }
    }

    public static boolean hasActivitiesInOtherProcesses(Context activityContext) {
        try {
            PackageInfo packageInfo = activityContext.getPackageManager().getPackageInfo(activityContext.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            for (ActivityInfo activityInfo : packageInfo.activities) {
                if (!activityInfo.processName.equals(packageInfo.applicationInfo.processName)) {
                    return true;
                }
            }
            return false;
        }
        catch (PackageManager.NameNotFoundException e) {
            AppLogger.logErrorTagged(tag, lookupTable[18]);
            // An unknown package is treated as if other processes exist.
            return true;
        }
    }

    public static String getCurrentProcessName(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(lookupTable[21]);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            AppLogger.logWarningTagged(tag, lookupTable[20]);
            return "";
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            // The running process whose pid equals this process's pid is taken as the current one.
            if (procInfo.pid == android.os.Process.myPid()) {
                return procInfo.processName;
            }
        }
        // Reached when no running entry has this pid; callers get "" as in the null-list case.
        AppLogger.logWarningTagged(tag, lookupTable[19]);
        return "";
    }

    public static String getServiceProcessName(Context activityContext, String activityName) {
        try {
            PackageInfo packageInfo = activityContext.getPackageManager().getPackageInfo(
                    activityContext.getPackageName(),
                    PackageManager.GET_SERVICES);
            if (packageInfo != null && packageInfo.services != null) {
                for (ServiceInfo serviceInfo : packageInfo.services) {
                    // The given name is compared with declared service class names; the first
                    // exact match supplies the process name.
                    if (serviceInfo.name != null && serviceInfo.name.equals(activityName)) {
                        return serviceInfo.processName;
                    }
                }
            }
            AppLogger.logWarningTagged(tag, lookupTable[32] + activityName + lookupTable[31]);
            return "";
        }
        catch (PackageManager.NameNotFoundException e) {
            AppLogger.logErrorTagged(tag, lookupTable[33]);
            return "";
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            AppLogger.logErrorWithThrowable(tag, lookupTable[24], e);
            // The fallback version string from lookupTable is returned instead of throwing, so
            // getDeviceInformation still gets a value.
            return lookupTable[23];
        }
    }

    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        // Assumes a non-empty manufacturer, or charAt throws; e.g. "samsung" with model "SM-G991B"
        // gives "Samsung SM-G991B".
        if (Character.isLowerCase(manufacturer.charAt(0)))
        {
            manufacturer = Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);
        }

        return manufacturer + " " + Build.MODEL;
    }

    public static String getSdkVersion() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static boolean isExplicitlyEnabled(final Activity activity) {
        // True only for a non-null activity whose class carries the ApptimizeExplicitlyEnabled
        // annotation.
        return activity != null && activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
    }

    public static void runOnMainThread(SdkTask task) {
        // The task is wrapped in a TaskRunnable so it can be handed to either the Handler or the
        // executor.
        Runnable runnable = new TaskRunnable(task);
        if (mainHandler != null){
            mainHandler.post(runnable);
        } else {
            // Without a main looper the task runs on a background thread, so it is not on the main
            // thread in that case.
            ThreadPool.backgroundExecutor.submit(runnable);
        }
    }
}
