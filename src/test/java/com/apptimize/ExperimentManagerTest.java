/*
 * Robolectric tests of the experiment manager, which goes through the static Apptimize state that
 * setup creates, plus the attribute store, settings bus, JSON helpers and instance id it builds
 * on. Listeners append strings to calls, and await() idles the main looper until an expected
 * string shows up. That is how the tests sync with processing that runs on other threads and posts
 * back. apply() feeds metadata built by test() and variant() straight to the manager's trackEvent.
 * dropListeners() clears the static listener fields after each test, so one test's listeners never
 * see the next test's setup.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The experiment core: enrollment in a test and its listeners through the manager that setup creates, and the
 * attribute store, the bus and the JSON and id helpers it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class ExperimentManagerTest {

    /**
     * Gives each test fresh directories for the instance-id test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Pairs arguments as key, value; an odd count throws ArrayIndexOutOfBoundsException. HashMap
     * keeps null values, which the attribute tests use to remove a key.
     */
    private static Map<String, Object> map(final Object... keysAndValues) {
        final Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * A copy-on-write list, because listeners add to it from other threads while the test thread
     * reads and clears it.
     */
    private final List<String> calls = new CopyOnWriteArrayList<String>();

    /** A code-block test whose variants are the methods that the metadata names. */
    public static class Checkout extends ApptimizeTest {
        /**
         * Set by whichever variant method runTest calls; stays null if none runs.
         */
        String ran;

        @Override
        public void baseline() {
            ran = "baseline";
        }

        public void green() {
            ran = "green";
        }
    }

    private void setupWithListeners() {
        // Listeners are registered before setup, so the calls made by setup's own processing are
        // recorded too.
        Apptimize.setOnExperimentRunListener((test, variant, enrolling) ->
                calls.add("run " + test + " " + variant + " " + enrolling));
        Apptimize.setOnTestEnrollmentChangedListener(new Apptimize.OnTestEnrollmentChangedListener() {
            @Override
            public void onEnrolledInTest(final ApptimizeTestInfo info) {
                calls.add("enrolled " + info.getTestName() + " " + info.getEnrolledVariantName());
            }

            @Override
            public void onUnenrolledInTest(final ApptimizeTestInfo info, final Apptimize.UnenrollmentReason reason) {
                calls.add("unenrolled " + info.getTestName() + " " + reason);
            }
        });
        Apptimize.setOnExperimentsProcessedListener(() -> calls.add("processed"));
        // setSetupInBackground(false) makes setup finish before it returns, so Apptimize.core is
        // usable right after.
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key", new ApptimizeOptions().setSetupInBackground(false));
    }

    @After
    public void dropListeners() {
        // These are static, so without this reset a later test's setup would also notify this
        // test's listeners.
        Apptimize.experimentRunListener = null;
        Apptimize.enrollmentListener = null;
        Apptimize.processedListeners.clear();
    }

    /** Waits (running the main thread's posts) until the listeners have seen the call. */
    private void await(final String call) throws InterruptedException {
        // A 10 s deadline; each round runs the posted main-looper tasks, then sleeps so background
        // threads can progress. On timeout the assertion message lists every call seen.
        final long until = System.currentTimeMillis() + 10000;
        while (!calls.contains(call) && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(call + " in " + calls, calls.contains(call));
    }

    private static String test(final long id, final String name, final String conditions, final String... variants) {
        // Builds one test with a single segment "all" whose conditions are spliced in raw: ""
        // gives an empty list. For example, test(7, "checkout", "", …) has key "k7".
        return "{\"id\":" + id + ",\"key\":\"k" + id + "\",\"name\":\"" + name + "\",\"segments\":[{\"name\":\"all\","
                + "\"conditions\":[" + conditions + "],\"variants\":[" + String.join(",", variants) + "]}]}";
    }

    private static String variant(final long id, final String method) {
        // The index is id % 10, so variant 71 has index 1. The single codeBlock effect under key
        // "checkout" names the method of Checkout that runTest invokes.
        return "{\"id\":" + id + ",\"name\":\"" + method + "\",\"index\":" + id % 10 + ",\"effects\":[{\"type\":"
                + "\"codeBlock\",\"key\":\"checkout\",\"value\":\"" + method + "\"}]}";
    }

    /** Hands metadata to the manager as the metadata poll does with a response (the request itself is refused). */
    private static void apply(final int version, final String... tests) throws Exception {
        // apply(3) with no tests gives an empty tests array, which is how a later test drops test
        // 7.
        final JSONObject json = new JSONObject("{\"version\":" + version + ",\"tests\":["
                + String.join(",", tests) + "]}");
        // Each version gets its own tag, "tag" + version; the hash is fixed.
        Apptimize.core.getDataManager().trackEvent(ExperimentData.fromJson(json, Apptimize.sdkContext), "tag" + version, "hash");
    }

    @Test
    public void metadataEnrollsTheUserInATestAndCallsTheListeners() throws Exception {
        setupWithListeners();
        // setup processed the stored metadata (none yet)
        await("processed");

        // new metadata are processed too
        calls.clear();
        apply(1, test(7, "checkout", "", variant(71, "green")));
        await("enrolled checkout green");
        await("processed");
        final Checkout checkout = new Checkout();
        // runTest calls the method named by the enrolled variant, here green(), on the given
        // instance.
        Apptimize.runTest("checkout", checkout);
        assertEquals("green", checkout.ran);
        await("run checkout green true");
        assertTrue(Apptimize.getTestInfo().get("checkout").userHasParticipated());

        // a changed attribute processes the experiments again
        calls.clear();
        // Changing an attribute makes the manager process the experiments again, so a new
        // "processed" call is expected.
        Apptimize.setUserAttribute("plan", "gold");
        await("processed");
    }

    @Test
    public void participationIsRecordedOnceThenReportedAsNoNewEnrollment() throws Exception {
        setupWithListeners();
        apply(1, test(7, "checkout", "", variant(71, "green")));
        await("enrolled checkout green");
        final ExperimentManager manager = Apptimize.core.getDataManager();

        // Id 99 is in no test, so recording it must report nothing; the sublist check below proves
        // that.
        manager.recordParticipation(99L);
        // The first record of variant 71 reports enrolling = true; the repeat on the next record
        // reports false.
        manager.recordParticipation(71L);
        await("run checkout green true");
        manager.recordParticipation(71L);
        await("run checkout green false");
        // the id that is in no test was recorded and reported nothing (the metadata's processed call comes when it may)
        calls.removeAll(Collections.singleton("processed"));
        assertEquals(Arrays.asList("enrolled checkout green", "run checkout green true", "run checkout green false"),
                calls.subList(calls.indexOf("enrolled checkout green"), calls.size()));
    }

    @Test
    public void olderMetadataIsIgnoredAndATestLeftOutIsStopped() throws Exception {
        setupWithListeners();
        apply(2, test(7, "checkout", "", variant(71, "green")));
        await("enrolled checkout green");
        // Version 1 is older than the applied version 2, so it is ignored: the snapshot still
        // holds 71, not 72.
        apply(1, test(7, "checkout", "", variant(72, "blue")));
        assertEquals(Collections.singleton(71L), Apptimize.core.getDataManager().getSnapshot().getIds());

        // Version 3 leaves test 7 out, so the user is unenrolled with EXPERIMENT_STOPPED and no
        // ids remain enrolled.
        apply(3);
        await("unenrolled checkout EXPERIMENT_STOPPED");
        assertTrue(Apptimize.core.getDataManager().getEnrolledIds().isEmpty());
    }

    @Test
    public void aForcedVariantWinsAndASegmentThatCannotBeToldKeepsTheUserOut() throws Exception {
        setupWithListeners();
        // an emptied-key condition can't be told, so the banner test's segment does not hold
        apply(1, test(7, "checkout", "", variant(71, "green"), variant(72, "blue")),
                test(8, "banner", "{}", variant(81, "red")));
        final ExperimentManager manager = Apptimize.core.getDataManager();
        // Which of the two checkout variants is chosen isn't fixed, so the expected call is built
        // from the enrolled id. The size check shows banner added no enrollment.
        await("enrolled checkout " + (manager.getEnrolledIds().contains(71L) ? "green" : "blue"));
        assertEquals(1, manager.getEnrolledIds().size());

        // Forcing the variant the user is not in replaces the current one, which is reported as
        // VARIANT_CHANGED.
        final long other = manager.getEnrolledIds().contains(71L) ? 72L : 71L;
        manager.addExperimentId(other);
        await("unenrolled checkout VARIANT_CHANGED");
        assertEquals(Collections.singleton(other), manager.getEnrolledIds());
    }

    @Test
    public void metadataListingAVariableExperimentIsRefused() {
        // its name and type are read from the same emptied key: a name must not be empty, a type must be ""
        for (final String experiment : new String[] {"{\"\":\"price\"}", "{\"\":\"\"}"}) {
            assertThrows(ExperimentException.class, () -> ExperimentData.fromJson(
                    new JSONObject("{\"version\":1,\"experiments\":[" + experiment + "]}"), null));
        }
    }

    @Test
    public void storedMetadataIsAppliedAgainAtTheNextStart() throws Exception {
        setupWithListeners();
        apply(1, test(7, "checkout", "", variant(71, "green")));
        await("enrolled checkout green");

        calls.clear();
        // A second setup reapplies the metadata stored by the first, so the enrollment and the
        // green run come back without calling apply again.
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key", new ApptimizeOptions().setSetupInBackground(false));
        await("enrolled checkout green");
        await("processed");
        final Checkout checkout = new Checkout();
        Apptimize.runTest("checkout", checkout);
        assertEquals("green", checkout.ran);
    }

    @Test
    public void attributesAreStoredAndRefreshed() {
        final AttributeStore store = new AttributeStore();
        // update merges into the group and returns whether anything changed. The second call
        // repeats "plan" = "gold" and leaves "age" in place, so it returns false.
        assertTrue(store.update(EventTarget.USER, map("plan", "gold", "age", 30)));
        assertFalse(store.update(EventTarget.USER, map("plan", "gold")));
        assertEquals("gold", store.get(EventTarget.USER, "plan"));

        // null removes an attribute; removing one that is not there changes nothing
        assertTrue(store.update(EventTarget.USER, map("age", null)));
        assertFalse(store.update(EventTarget.USER, map("age", null)));
        assertEquals(map("plan", "gold"), store.getUserAttributes());

        // a refresh clears its group only
        store.update(EventTarget.DEVICE, map("model", "x"));
        store.clear(EventTarget.USER);
        assertTrue(store.getUserAttributes().isEmpty());
        assertEquals(map("model", "x"), store.getDeviceAttributes());
    }

    @Test
    public void aRefreshKeepsTheDeviceAttributesGivenWithChangedUserAttributes() {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key", new ApptimizeOptions().setSetupInBackground(false));
        final ExperimentManager manager = Apptimize.core.getDataManager();
        // Both groups given to refreshExperiments are kept: the user map and the device map each
        // end up in their own group.
        manager.refreshExperiments(map("plan", "gold"), map("model", "x"));
        assertEquals(map("plan", "gold"), manager.getAttributeGroup(EventTarget.USER));
        assertEquals(map("model", "x"), manager.getAttributeGroup(EventTarget.DEVICE));
    }

    @Test
    public void userAndDeviceGroupsStayApart() {
        final AttributeStore store = new AttributeStore();
        store.update(EventTarget.USER, map("plan", "gold"));
        store.update(EventTarget.TEST, map("7", 1));
        store.update(EventTarget.CONFIG, map("build", "beta"));
        store.update(EventTarget.DEVICE, map("model", "x"));
        store.update(EventTarget.USER, map("plan", "silver"));

        // USER and TEST values merge into the user attributes, CONFIG and DEVICE into the device
        // attributes. The initial attributes keep the first USER value "gold", while the USER
        // group holds the later "silver".
        assertEquals(map("plan", "silver", "7", 1), store.getUserAttributes());
        assertEquals(map("build", "beta", "model", "x"), store.getDeviceAttributes());
        assertEquals(map("plan", "gold"), store.getInitialAttributes());
        assertEquals(map("plan", "silver"), store.getGroup(EventTarget.USER));

        // filter runs over all groups; keeping only strings drops the TEST entry "7" → 1.
        final Map<String, Object> strings = store.filter(new EntryFilter() {
            @Override
            public boolean accept(final Map.Entry<String, Object> entry) {
                return entry.getValue() instanceof String;
            }
        });
        assertEquals(map("plan", "silver", "build", "beta", "model", "x"), strings);
    }

    /**
     * getTimestamp returns the number of apply calls so far.
     */
    public static class Target implements SyncTarget {
        final List<Object> calls = new java.util.ArrayList<Object>();

        void apply(final Map<String, Object> values) {
            calls.add(values);
        }

        @Override
        public long getTimestamp() {
            return calls.size();
        }

        @Override
        public void onRequestHandled() {}

        @Override
        public void onStart() {}

        @Override
        public void onStop() {}
    }

    @Test
    public void busRunsRegisteredMethods() throws Exception {
        final Settings bus = new Settings(true);
        final Target target = new Target();
        final Method apply = Target.class.getDeclaredMethod("apply", Map.class);
        // Registers the target's apply method on the bus under the name "target".
        final MethodBinding invoker = new BindingBuilder(target).setName("target").registerMethod("apply", apply).build(bus);

        // invoke runs apply at once with the given map; the test expects 1L back.
        assertEquals(1L, bus.getInvoker("target").invoke("apply", map("a", 1)));
        // dispatchLocal also reaches the target in this process, so the target has seen both maps
        // in call order.
        invoker.dispatchLocal("apply", 0L, map("b", 2));
        assertEquals(Arrays.<Object>asList(map("a", 1), map("b", 2)), target.calls);

        // no other process is on the bus: a dispatch reaches no one
        invoker.dispatch("apply", 0L, map("c", 3));
        assertEquals(2, target.calls.size());
    }

    @Test
    public void jsonTurnsIntoPlainValuesAndBack() throws Exception {
        final JSONObject json = new JSONObject("{\"n\":1,\"list\":[1,\"x\",null],\"obj\":{\"d\":1.5},\"none\":null}");
        final Map<Object, Object> plain = JsonUtils.toMap(json);
        // Whole numbers come back as Long and decimals as Double. Lists keep JSON null as a null
        // element.
        assertEquals(1L, plain.get("n"));
        assertEquals(Arrays.<Object>asList(1L, "x", null), plain.get("list"));
        assertEquals(Collections.singletonMap("d", 1.5), plain.get("obj"));
        // A JSON null value keeps its key in the map and maps to Java null.
        assertTrue(plain.containsKey("none"));
        assertNull(plain.get("none"));

        // jsonEquals compares content, so maps built separately from equal values match and a
        // different value does not.
        assertTrue(JsonUtils.jsonEquals(json.getJSONObject("obj"), JsonUtils.toJsonObject(map("d", 1.5))));
        assertFalse(JsonUtils.jsonEquals(json.getJSONObject("obj"), JsonUtils.toJsonObject(map("d", 2.5))));
    }

    @Test
    public void installationIdIsKeptInTheCacheFolder() throws Exception {
        final File dir = folder.newFolder();
        ExceptionFormatter.setCacheDir(dir);
        final String id = ExceptionFormatter.getInstanceId();
        // Setting the same directory again reads back the stored id rather than making a new one.
        ExceptionFormatter.setCacheDir(dir);
        assertEquals(id, ExceptionFormatter.getInstanceId());

        // A fresh directory holds no stored id, so a different one is produced.
        ExceptionFormatter.setCacheDir(folder.newFolder());
        assertNotEquals(id, ExceptionFormatter.getInstanceId());
    }
}
