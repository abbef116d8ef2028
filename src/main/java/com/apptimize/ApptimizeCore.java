/*
 * Central SDK object that runs experiments, reads experiment variables, records events and stores
 * user attributes, all through one ExperimentManager; it also holds static helpers that check and
 * read configuration Properties. runTest looks up a boolean experiment and passes it to
 * runTestMethod, which finds a public no-argument method on the test object by reflection, enrolls
 * the user and invokes it. When lookup or invocation fails it falls back to baseline(); a
 * RuntimeException from test code is returned rather than thrown. Attribute setters update the
 * manager first and then, if a SyncManager exists, ask it to send keys. Static initializers build
 * the allowed-key set, the three name maps and the strings table by passing literals through
 * toMaskedChars and then decode; none of the earlier blocks read strings, which is filled last.
 */
package com.apptimize;

import android.content.Context;
import android.os.Messenger;
import android.os.StrictMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ApptimizeCore {
    private static final String TAG = ApptimizeCore.class.getSimpleName();
    /**
     * Every experiment lookup, enrollment, metric, attribute and listener call in this class is
     * forwarded to this manager.
     */
    private final ExperimentManager dataManager;

    /**
     * May be null; each attribute-changing method checks it before calling sendKeys.
     */
    private final SyncManager store;
    /**
     * Supplies the Settings returned by getConfig and the event reporter that getVariable uses for
     * mismatches; it is also handed to initializeSdk.
     */
    private final SdkContext config;
    /**
     * Public, static and not final, so any code can reassign it after class initialization.
     */
    public static String sdkVersion = decode(toMaskedChars(""));

    private final Context context;
    private final String appKey;
    private final StorageProvider primaryStorage;
    private final StorageProvider secondaryStorage;
    private final ApptimizeOptions options;
    private final Properties properties;
    private final boolean enabled;
    // the cross-process hub (main process) or its client (other processes), as setup made it
    private MessengerHandler messengerHandler;


    /**
     * Stores the references as given without checking them or starting any work; initialize() must
     * be called separately, and messengerHandler stays null until setMessengerHandler runs.
     */
    public ApptimizeCore(final ExperimentManager dataManager, final SyncManager store,
                         final SdkContext config, final Context context, final String appKey,
                         final StorageProvider primaryStorage, final StorageProvider secondaryStorage,
                         final ApptimizeOptions options, final Properties properties, final boolean enabled) {
        this.dataManager = dataManager;
        this.store = store;
        this.config = config;
        this.context = context;
        this.appKey = appKey;
        this.primaryStorage = primaryStorage;
        this.secondaryStorage = secondaryStorage;
        this.options = options;
        this.properties = properties;
        this.enabled = enabled;
    }

    /**
     * Returns null when the chosen method or the baseline ran normally, and returns, not throws, a
     * RuntimeException raised by the test code or during lookup, so the caller decides whether to
     * rethrow. With a null variable the default method name strings[30] is used, and there is no
     * info log and no enrollment.
     */
    public static RuntimeException runTestMethod(final ApptimizeTest apptimizeTest, final BooleanVariable variable, final String testName, final ExperimentManager dataManager) {
        String methodName = strings[30];
        try {
            if (variable != null) {
                methodName = variable.getMethodName();
            }
            Method method;
            try {
                // getMethod only finds public methods, inherited ones included, that take no
                // parameters, so an overload with arguments is never chosen.
                method = apptimizeTest.getClass().getMethod(methodName);
            } catch (NoSuchMethodException e) {
                method = null;

                // try an alternative method name
                String mangledName = null;
                // In the first rewrite branch the error message still names the original method;
                // in the second it names the rewritten one.
                String logName = methodName;
                if (methodName.contains(strings[22])) {
                    mangledName = methodName.replace(strings[35], strings[38]);
                } else if (methodName.contains(strings[39])) {
                    mangledName = methodName.replace(strings[14], strings[24]);
                    logName = mangledName;
                }

                if (mangledName != null) {
                    try {
                        method = apptimizeTest.getClass().getMethod(mangledName);
                        methodName = mangledName;
                    } catch (NoSuchMethodException ex) {
                        method = null;
                    }
                }

                if (method == null) {
                    AppLogger.logErrorTagged(TAG, strings[40] + logName + strings[12] + testName + strings[21]);
                    methodName = strings[18];
                    // baseline() is called directly rather than by reflection, so a
                    // RuntimeException it throws reaches the outer catch and is returned.
                    apptimizeTest.baseline();
                    return null;
                }
            }

            if (variable != null) {
                AppLogger.logInfoTagged(TAG, strings[11] + testName + strings[17] + methodName + strings[15]);
            }

            // a method declaring a non-runtime exception is not invoked; the baseline runs instead
            for (final Class<?> etype : method.getExceptionTypes()) {
                if (!(RuntimeException.class.isAssignableFrom(etype))) {
                    AppLogger.logErrorTagged(TAG, strings[29] + methodName + strings[27] + testName + strings[28]);
                    methodName = strings[16];
                    apptimizeTest.baseline();
                    return null;
                }
            }

            // Enrollment is recorded before the call, so it stands even if the variant then
            // throws; with no variable, or with no manager, nobody is enrolled.
            if (variable != null && dataManager != null) {
                // force user into test group if a method is specified
                String key = BuildFlags.makeKey(strings[25], null, testName);
                dataManager.forceEnroll(key);
            }

            try {
                method.invoke(apptimizeTest);
            } catch (IllegalAccessException exc) {
                AppLogger.logErrorTaggedWithThrowable(TAG, strings[10] + methodName + strings[23] + testName + strings[33], exc);
                methodName = strings[36];
                apptimizeTest.baseline();
            } catch (InvocationTargetException exc) {
                // this indicates the method could be run but threw
                if (exc.getCause() instanceof RuntimeException) {
                    AppLogger.logErrorTaggedWithThrowable(TAG, strings[37] + methodName + strings[32] + testName + strings[13], exc);
                    // The cause is unwrapped and handed back, and no baseline runs, because the
                    // variant has already partly executed.
                    return (RuntimeException) exc.getCause();
                } else {
                    // A checked exception or an Error from the variant leads to the baseline, and
                    // null is returned.
                    AppLogger.logErrorTaggedWithThrowable(TAG, strings[20] + methodName + strings[19] + testName + strings[34], exc);
                    apptimizeTest.baseline();
                }
            }
        } catch (RuntimeException e) {
            AppLogger.logErrorTaggedWithThrowable(TAG, strings[31] + methodName + strings[9] + testName + strings[26], e);
            return e;
        }
        return null;
    }

    /**
     * Only an experiment that is a BooleanVariable is passed on. An unknown key or another
     * experiment type leaves variable null, so runTestMethod then uses the default method name and
     * skips enrollment.
     */
    public RuntimeException runTest(final String testName, final ApptimizeTest apptimizeTest) {
        BooleanVariable variable = null;
        try {
            String key = BuildFlags.makeKey(strings[4], null, testName);
            KeyedVariable experiment = dataManager.getExperiment(key);
            if (experiment == null) {
                // Apptimize SDK doesn't know about this test
                AppLogger.logDebugTagged(TAG, strings[5] + testName + strings[3]);
            } else if (experiment instanceof BooleanVariable) {
                variable = (BooleanVariable) experiment;
            } else {
                AppLogger.logInfoTagged(TAG, strings[6] + testName + strings[7]);
            }
        } catch (final Exception e) {
            // If the lookup itself fails, the baseline runs here and runTestMethod is skipped; a
            // RuntimeException from baseline() is returned rather than thrown.
            AppLogger.logErrorTaggedWithThrowable(TAG, strings[8], e);
            try {
                apptimizeTest.baseline();
            } catch (RuntimeException re) {
                return re;
            }
            return null;
        }
        return runTestMethod(apptimizeTest, variable, testName, dataManager);
    }

    /**
     * Until this is called, getMessenger throws NullPointerException because the field is still
     * null.
     */
    void setMessengerHandler(final MessengerHandler messengerHandler) {
        this.messengerHandler = messengerHandler;
    }

    public Messenger getMessenger() {
        return messengerHandler.getMessenger();
    }

    public ExperimentManager getDataManager() {
        return dataManager;
    }

    public SyncManager getStore() {
        return store;
    }

    /**
     * Returns the Settings held by the context, not the SdkContext itself.
     */
    public Settings getConfig() {
        return config.getSettings();
    }

    /**
     * The event-only form, the valued form below and recordValue go to three different manager
     * methods.
     */
    public void track(final String eventName) {
        dataManager.recordMetric(eventName);
    }

    public void recordValue(final String eventName, final double value) {
        dataManager.recordValue(eventName, value);
    }

    public void track(final String eventName, final double value) {
        dataManager.recordDoubleMetric(eventName, value);
    }

    public void trackWithType(final String eventName, final EventAttributes eventAttributes, final Map<String, Object> attributes) {
        // The map is copied so later changes by the caller do not reach the manager; the copy is
        // shallow, and a null map makes the HashMap constructor throw NullPointerException.
        final Map<String, Object> eventAttributesCopy = new HashMap<>(attributes);
        dataManager.trackWithType(eventName, eventAttributes, eventAttributesCopy);
    }

    /**
     * Returns the caller's default whenever the key is unknown, the experiment's type name
     * differs, or the declared variable name differs or cannot be checked; each mismatch is also
     * reported as VARIABLE_MISMATCH. Only a lookup that passes every check enrolls the user.
     */
    public <T> T getVariable(final ApptimizeVar<T> apptimizeVar) {
        // Unchecked cast; the default's real type depends on what VariableHelper stored for this
        // variable.
        final T defaultValue = (T) VariableHelper.getDefaultValue(apptimizeVar);
        final String key = VariableHelper.getKey(apptimizeVar);
        final KeyedVariable experiment = dataManager.getExperiment(key);
        if (experiment == null) {
            AppLogger.logDebugTagged(TAG, strings[69] + BuildFlags.describeKey(key) + strings[63]);
            return defaultValue;
        }
        // getName() on the experiment is compared with the variable's declared type; for example,
        // a variable declared with one type and an experiment named with another returns the
        // default.
        if (!experiment.getName().equals(VariableHelper.getType(apptimizeVar))) {
            AppLogger.logErrorTagged(TAG, strings[67] + BuildFlags.describeKey(key) + strings[66] + experiment.getName() + strings[72]);
            config.getEventReporter().record(EventType.VARIABLE_MISMATCH);
            return defaultValue;
        }
        String varName = VariableHelper.getName(apptimizeVar);
        // The name check runs only when the variable carries a name; an unnamed variable skips it.
        if (varName != null) {
            if (experiment instanceof VariableExperiment) {
                String expName = ((VariableExperiment) experiment).getVariableName();
                if (!varName.equals(expName)) {
                    AppLogger.logErrorTagged(TAG, strings[62] + BuildFlags.describeKey(key) + strings[65] + expName + strings[64]);
                    config.getEventReporter().record(EventType.VARIABLE_MISMATCH);
                    return defaultValue;
                }
            } else {
                AppLogger.logErrorTagged(TAG, strings[71] + BuildFlags.describeKey(key) + strings[70]);
                config.getEventReporter().record(EventType.VARIABLE_MISMATCH);
                return defaultValue;
            }
        }

        // Reached only after all checks pass, so a mismatched lookup never enrolls the user.
        dataManager.forceEnroll(key);

        // Even a matched experiment can tell the caller to keep its own default through
        // usesDefaultValue().
        T result = experiment.usesDefaultValue() ? defaultValue : (T) experiment.getValue();
        AppLogger.logInfoTagged(TAG, strings[68] + BuildFlags.describeKey(key) + strings[73] + result);
        return result;
    }

    /**
     * The manager is updated before keys are sent, so the sync sees the new attributes; a missing
     * store just skips the send.
     */
    public void updateAll(final Map<String, Object> attributes) {
        dataManager.setUserAttributes(attributes);
        final SyncManager s = getStore();
        if (s != null) {
            s.sendKeys();
        }
    }

    public void setValueFor(final EventTarget attributeGroup, final String attributeKey, final Object attributeObject) {
        dataManager.setAttribute(attributeGroup, attributeKey, attributeObject);
        final SyncManager s = getStore();
        if (s != null) {
            s.sendKeys();
        }
    }

    public void setValuesFor(final EventTarget attributeGroup, final Map<String, Object> attrs) {
        dataManager.setAttributes(attributeGroup, attrs);
        final SyncManager s = getStore();
        if (s != null) {
            s.sendKeys();
        }
    }

    public void clearFor(final EventTarget attributeGroup) {
        // Clearing a group is done by the manager's refreshFor, followed by the same key send as
        // the setters.
        dataManager.refreshFor(attributeGroup);
        final SyncManager s = getStore();
        if (s != null) {
            s.sendKeys();
        }
    }

    public Map<String, Object> getValuesFor(final EventTarget attributeGroup) {
        return dataManager.getAttributeGroup(attributeGroup);
    }

    public Map<String, ApptimizeTestInfo> getTestInfos() {
        return dataManager.getTestInfos();
    }

    public Map<Long, Map<String, Object>> getSavedData() {
        return dataManager.getTestAttributes();
    }

    public void setUserId(final String userId) {
        // A null id is traced as the placeholder strings[43] instead of the text null.
        CallTracer.trace(strings[42] + (userId == null ? strings[43] : userId));
        // The id is saved through UserStore before the manager is told, and a null id is passed
        // through to both.
        UserStore.saveUserId(context, userId);
        this.dataManager.setCustomerUserId(userId);
    }

    public String getCustomerUserId() {
        return dataManager.getCustomerUserId();
    }

    public String getAnonymousUserId() {
        // The anonymous id is whatever the manager's getApiKey returns.
        return dataManager.getApiKey();
    }

    public void setExperimentRunListener(Apptimize.OnExperimentRunListener experimentRunListener) {
        dataManager.setExperimentRunListener(experimentRunListener);
    }

    public void setTestRunListener(Apptimize.OnTestRunListener testRunListener) {
        dataManager.setTestRunListener(testRunListener);
    }

    public void setEnrollmentListener(Apptimize.OnTestEnrollmentChangedListener enrollmentListener) {
        dataManager.setEnrollmentListener(enrollmentListener);
    }

    public void addProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        dataManager.addProcessedListener(listener);
    }

    public void removeProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        dataManager.removeProcessedListener(listener);
    }

	/*
    Configuration properties
     */

    static final Set<String> allowedKeys;

    static {
        // build the set of allowedKeys
        final Set<String> keys = new HashSet<>();
        // validateProperties rejects any property key that is not in this set; equal entries would
        // collapse into one.
        keys.add(decode(toMaskedChars("")));
        keys.add(decode(toMaskedChars("")));
        keys.add(decode(toMaskedChars("")));
        keys.add(decode(toMaskedChars("")));
        keys.add(decode(toMaskedChars("")));
        keys.add(decode(toMaskedChars("")));
        keys.add(decode(toMaskedChars("")));
        keys.add(decode(toMaskedChars("")));
        keys.add(decode(toMaskedChars("")));
        keys.add(decode(toMaskedChars("")));
        // Wrapped read-only so no code can widen the accepted keys after class initialization.
        allowedKeys = Collections.unmodifiableSet(keys);
    }

    static final Map<String, String> environmentKeysByName;
    static final Map<String, String> appTokensByName;
    static final Map<String, String> serverUrlsByName;

    static {
        // build the set of environmentKeysByName
        final Map<String, String> configurationMap = new HashMap<>();
        // resolveProperty translates a configured name into its value through this map; a name
        // missing from it is a ConfigException.
        configurationMap.put(decode(toMaskedChars("")), decode(toMaskedChars("")));
        configurationMap.put(decode(toMaskedChars("")), decode(toMaskedChars("")));
        environmentKeysByName = Collections.unmodifiableMap(configurationMap);
    }

    static {
        // build the set of appTokensByName
        final Map<String, String> configurationMap = new HashMap<>();
        configurationMap.put(decode(toMaskedChars("")), decode(toMaskedChars("")));
        configurationMap.put(decode(toMaskedChars("")), decode(toMaskedChars("")));
        appTokensByName = Collections.unmodifiableMap(configurationMap);
    }

    static {
        // build the set of serverUrlsByName
        final Map<String, String> configurationMap = new HashMap<>();
        configurationMap.put(decode(toMaskedChars("")), decode(toMaskedChars("")));
        configurationMap.put(decode(toMaskedChars("")), decode(toMaskedChars("")));
        serverUrlsByName = Collections.unmodifiableMap(configurationMap);
    }

    /**
     * Stops with ConfigException at the first key outside allowedKeys, and values seen before that
     * point are already trimmed. getProperty returns null for a non-String value, so such an entry
     * is rejected like an unknown key. Trimmed values are written back into p itself, so a value
     * coming from p's defaults is copied into p.
     */
    public static void validateProperties(final Properties p) {
        final Enumeration<String> ks = (Enumeration<String>) p.propertyNames();
        while (ks.hasMoreElements()) {
            String key = ks.nextElement();
            String value = p.getProperty(key);
            if (value == null || !allowedKeys.contains(key)) {
                throw new ConfigException(strings[52] + key);
            } else {
                p.setProperty(key, value.trim());
            }
        }
    }

    /**
     * A directly given value takes precedence; otherwise a name property is translated through
     * environmentKeysByName, and null means neither was set.
     */
    public static String getEnvironmentKey(Properties p) {
        if (p.containsKey(strings[50])) {
            return p.getProperty(strings[49]);
        }
        return resolveProperty(p, strings[51], environmentKeysByName);

    }

    /**
     * Same precedence as getEnvironmentKey, using appTokensByName for the name lookup.
     */
    public static String getAppToken(Properties p) {
        if (p.containsKey(strings[58])) {
            return p.getProperty(strings[57]);
        }
        return resolveProperty(p, strings[56], appTokensByName);

    }

    /**
     * Same precedence as getEnvironmentKey, using serverUrlsByName for the name lookup.
     */
    public static String getServerUrl(Properties p) {
        if (p.containsKey(strings[55])) {
            return p.getProperty(strings[54]);
        }
        return resolveProperty(p, strings[53], serverUrlsByName);

    }

    /**
     * An absent key gives null; a present key whose value has no entry in the map throws
     * ConfigException naming both the key and the value.
     */
    private static String resolveProperty(Properties p, String key, Map<String, String> m) {
        if (p.containsKey(key)) {
            String value = p.getProperty(key);
            if (m.containsKey(value))
                return m.get(value);
            else {
                throw new ConfigException(strings[44] + key + strings[45] + value);
            }
        } else {
            return null;
        }
    }

    /**
     * Returns null unless an app token resolves, and resolving it can itself throw
     * ConfigException. Values below 3000 are raised to 3000 with a warning: "1000" and "-5" become
     * 3000, while "5000" stays 5000. A non-numeric or out-of-range value such as "abc" makes
     * parseLong throw, which becomes a ConfigException.
     */
    public static Long getPollInterval(Properties p) {
        String appToken = getAppToken(p);
        if (appToken == null) {
            return null;
        }

        String poll = p.getProperty(strings[46]);
        if (poll != null) {
            try {
                Long pollInterval = Long.parseLong(poll);
                if (pollInterval == null) {
                    return null;
                }
                if (pollInterval < 3000) {
                    pollInterval = 3000L;
                    AppLogger.logWarningTagged(TAG, strings[47]);
                }
                return pollInterval;
            } catch (NumberFormatException e) {
                throw new ConfigException(strings[48]);
            }
        } else {
            return null;
        }
    }

    /**
     * Same rules as getPollInterval for a separate property: it needs a resolvable app token, has
     * a floor of 3000 with a warning, and unparsable text throws ConfigException.
     */
    public static Long getRetryInterval(Properties p) {
        String appToken = getAppToken(p);
        if (appToken == null) {
            return null;
        }

        String poll = p.getProperty(strings[61]);
        if (poll != null) {
            try {
                Long retryInterval = Long.parseLong(poll);
                if (retryInterval == null) {
                    return null;
                }

                if (retryInterval < 3000) {
                    retryInterval = 3000L;
                    AppLogger.logWarningTagged(TAG, strings[60]);
                }
                return retryInterval;
            } catch (NumberFormatException e) {
                throw new ConfigException(strings[59]);
            }
        } else {
            return null;
        }
    }

    /**
     * Three-state result: null when the property is absent, so callers can tell unset from false.
     * Boolean.valueOf is true only for "true" in any case, so "yes" gives false.
     */
    public static Boolean getTrackingEnabled(Properties p) {

        String track = p.getProperty(strings[1]);
        if (track != null) {
            return Boolean.valueOf(track);
        } else {
            return null;
        }
    }

    public static String getEnvironment(Properties p) {
        return p.getProperty(strings[0]);
    }


    /**
     * Unlike getTrackingEnabled, an absent property means false rather than null.
     */
    public static boolean isLoggingEnabled(Properties p) {
        String logging = p.getProperty(strings[41]);
        if (logging != null) {
            return Boolean.valueOf(logging);
        } else {
            return false;
        }
    }

    public static boolean isOfflineMode(Properties p) {
        String logging = p.getProperty(strings[2]);
        if (logging != null) {
            return Boolean.valueOf(logging);
        } else {
            return false;
        }
    }

    /**
     * Uses the storages, context and SdkContext given to the constructor.
     */
    public void initialize() {
        initializeSdk(primaryStorage, secondaryStorage, context, config);
    }


    /**
     * Storage is flushed before the preference store is cleared, stale files are removed and the
     * exception formatter gets its cache directory.
     */
    public static void initializeSdk(final StorageProvider primaryStorage, final StorageProvider secondaryStorage, final Context context, final SdkContext config) {
        ApptimizeCore.flushStorage(primaryStorage, secondaryStorage);

        PreferenceStore.getInstance().clear(context);
        ConfigManager.cleanupStaleFiles(context, config);
        ExceptionFormatter.setCacheDir(ImageCache.getCacheDir(context));
    }

    public static void flushStorage(final StorageProvider primaryStorage, final StorageProvider secondaryStorage) {
        // allowThreadDiskWrites relaxes the current thread's StrictMode policy and returns the old
        // one, which the finally block restores even if a flush throws.
        final StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            primaryStorage.get().flush();
            secondaryStorage.get().flush();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public ApptimizeOptions getOptions() {
        return options;
    }

    public Properties getProperties() {
        return properties;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The variable is never null here, so runTestMethod always logs the choice and, when
     * dataManager is set, enrolls the named test once a usable method is found, whether or not the
     * manager knows the test.
     */
    public RuntimeException runTestWithName(final ApptimizeTest apptimizeTest, final String testName, final String baseline) {
        BooleanVariable variable = new BooleanVariable(testName, baseline, false, null, null);
        return runTestMethod(apptimizeTest, variable, testName, dataManager);
    }

    /**
     * Message fragments and property keys, read by fixed index everywhere in this class, so
     * reordering entries changes which text or key each method uses.
     */
    private static final String[] strings;

    static {
        // Sized to hold entries 0 to 73, the highest index any method reads.
        final String[] decoded = new String[74];
        decoded[0] = decode(toMaskedChars(""));
        decoded[1] = decode(toMaskedChars(""));
        decoded[2] = decode(toMaskedChars(""));
        decoded[3] = decode(toMaskedChars(""));
        decoded[4] = decode(toMaskedChars(""));
        decoded[5] = decode(toMaskedChars(""));
        decoded[6] = decode(toMaskedChars(""));
        decoded[7] = decode(toMaskedChars(""));
        decoded[8] = decode(toMaskedChars(""));
        decoded[9] = decode(toMaskedChars(""));
        decoded[10] = decode(toMaskedChars(""));
        decoded[11] = decode(toMaskedChars(""));
        decoded[12] = decode(toMaskedChars(""));
        decoded[13] = decode(toMaskedChars(""));
        decoded[14] = decode(toMaskedChars(""));
        decoded[15] = decode(toMaskedChars(""));
        decoded[16] = decode(toMaskedChars(""));
        decoded[17] = decode(toMaskedChars(""));
        decoded[18] = decode(toMaskedChars(""));
        decoded[19] = decode(toMaskedChars(""));
        decoded[20] = decode(toMaskedChars(""));
        decoded[21] = decode(toMaskedChars(""));
        decoded[22] = decode(toMaskedChars(""));
        decoded[23] = decode(toMaskedChars(""));
        decoded[24] = decode(toMaskedChars(""));
        decoded[25] = decode(toMaskedChars(""));
        decoded[26] = decode(toMaskedChars(""));
        decoded[27] = decode(toMaskedChars(""));
        decoded[28] = decode(toMaskedChars(""));
        decoded[29] = decode(toMaskedChars(""));
        decoded[30] = decode(toMaskedChars(""));
        decoded[31] = decode(toMaskedChars(""));
        decoded[32] = decode(toMaskedChars(""));
        decoded[33] = decode(toMaskedChars(""));
        decoded[34] = decode(toMaskedChars(""));
        decoded[35] = decode(toMaskedChars(""));
        decoded[36] = decode(toMaskedChars(""));
        decoded[37] = decode(toMaskedChars(""));
        decoded[38] = decode(toMaskedChars(""));
        decoded[39] = decode(toMaskedChars(""));
        decoded[40] = decode(toMaskedChars(""));
        decoded[41] = decode(toMaskedChars(""));
        decoded[42] = decode(toMaskedChars(""));
        decoded[43] = decode(toMaskedChars(""));
        decoded[44] = decode(toMaskedChars(""));
        decoded[45] = decode(toMaskedChars(""));
        decoded[46] = decode(toMaskedChars(""));
        decoded[47] = decode(toMaskedChars(""));
        decoded[48] = decode(toMaskedChars(""));
        decoded[49] = decode(toMaskedChars(""));
        decoded[50] = decode(toMaskedChars(""));
        decoded[51] = decode(toMaskedChars(""));
        decoded[52] = decode(toMaskedChars(""));
        decoded[53] = decode(toMaskedChars(""));
        decoded[54] = decode(toMaskedChars(""));
        decoded[55] = decode(toMaskedChars(""));
        decoded[56] = decode(toMaskedChars(""));
        decoded[57] = decode(toMaskedChars(""));
        decoded[58] = decode(toMaskedChars(""));
        decoded[59] = decode(toMaskedChars(""));
        decoded[60] = decode(toMaskedChars(""));
        decoded[61] = decode(toMaskedChars(""));
        decoded[62] = decode(toMaskedChars(""));
        decoded[63] = decode(toMaskedChars(""));
        decoded[64] = decode(toMaskedChars(""));
        decoded[65] = decode(toMaskedChars(""));
        decoded[66] = decode(toMaskedChars(""));
        decoded[67] = decode(toMaskedChars(""));
        decoded[68] = decode(toMaskedChars(""));
        decoded[69] = decode(toMaskedChars(""));
        decoded[70] = decode(toMaskedChars(""));
        decoded[71] = decode(toMaskedChars(""));
        decoded[72] = decode(toMaskedChars(""));
        decoded[73] = decode(toMaskedChars(""));
        // The field is assigned only after every entry is filled, so no method sees a partly built
        // table.
        strings = decoded;
    }

    // single-character values get their first character masked before decoding
    private static char[] toMaskedChars(String value) {
        // toCharArray gives a new array, so the masking below changes only this copy. Arrays of
        // two or more characters come back unchanged, the loop body runs once, and only a
        // one-character array reaches the XOR with 0x29.
        char[] chars = value.toCharArray();
        if (chars.length == 0) {
            return chars;
        }
        char[] current = chars;
        int length;
        char[] result;
        do {
            length = current.length;
            result = chars;
            if (length >= 2) {
                return result;
            }
            chars = result;
            current = result;
        } while (length == 0);
        result = chars;
        current[0] ^= 0x29;
        return result;
    }

    // XOR each character with a rotating five-value key
    private static String decode(char[] chars) {
        // Works in place: each character at position i is XORed with a key picked by i % 5, so
        // positions 0, 1 and 2 use 89, 80 and 106, and a sixth character uses 89 again. The input
        // array is overwritten, and the result is interned so equal results share one String
        // instance.
        int length = chars.length;
        if (length == 0) {
            return "";
        }
        int index = 0;
        int limit = length;
        char[] buffer = chars;
        int checkBound;
        if (length <= 1) {
            checkBound = 0;
        } else {
            checkBound = 1;
        }
        // Each pass through the outer loop either checks whether every position is done or XORs
        // exactly one character; a one-character array skips the first check and is XORed once
        // before returning.
        while (true) {
            if (checkBound != 0) {
                if (limit <= index) {
                    return new String(buffer).intern();
                }
                checkBound = 0;
                continue;
            }
            char[] target = buffer;
            int position = index;
            while (true) {
                char original = target[position];
                int key;
                switch (index % 5) {
                    case 0:
                        key = 89;
                        break;
                    case 1:
                        key = 80;
                        break;
                    case 2:
                        key = 106;
                        break;
                    case 3:
                        key = 8;
                        break;
                    default:
                        key = 41;
                        break;
                }
                target[position] = (char) (original ^ key);
                index++;
                if (limit != 0) {
                    checkBound = 1;
                    break;
                }
                target = buffer;
                position = limit;
            }
        }
    }

}
