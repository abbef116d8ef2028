/*
 * Exercises the public Apptimize calls under Robolectric. It checks defaults with no metadata,
 * then results after applyMetadata has stored a snapshot for test 10, variant 100. Calls that work
 * on the library's threads are checked after waiting: awaitSdkThread for queued SDK work, and
 * polling loops for the snapshot and for pending events. trackedEvents gathers the events the
 * experiment manager reports after it is called.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApptimizePublicCallsTest {

    @Before
    public void setUp() {
        // Runs before every test. With setup not in the background, the tests find the core
        // already built when they start.
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key",
                new ApptimizeOptions().setSetupInBackground(false));
    }

    // waits until what was queued on the library's thread before has run
    static void awaitSdkThread() {
        TaskDispatcher.postWithTimeout(new SdkTask() {
            @Override
            public void run() {
            }
        }, 1);
    }

    // applies metadata as the metadata poll does: test "checkout" puts every user in variant1, whose effects are
    // its code block, the integer variable "retries" = 3 and an integer stored under the string variable "colour"
    private static void applyMetadata() throws Exception {
        // Effect keys such as 'integerretries' join the effect type to the variable name. That is
        // how getInteger("retries") finds the value.
        final JSONObject metadata = new JSONObject("{version:1,tests:[{id:10,key:'k',name:'checkout',segments:[{name:'s',"
                + "variants:[{id:100,name:'variant1',index:0,effects:[{type:'codeBlock',key:'checkout',value:'variant1'},"
                + "{type:'integer',key:'integerretries',value:3},{type:'integer',key:'stringcolour',value:4}]}]}]}]}");
        Apptimize.core.getDataManager().trackEvent(ExperimentData.fromJson(metadata, Apptimize.sdkContext), "e", metadata.toString());
        // The snapshot appears asynchronously, so this polls every 20 ms for up to 10 s. On a
        // timeout the caller carries on, and its own assertions fail.
        final long until = System.currentTimeMillis() + 10000;
        while (Apptimize.core.getDataManager().getSnapshot() == null && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
    }

    // the metadata of each event that the experiment manager records from now on
    private static List<Map.Entry<String, Map<String, Object>>> trackedEvents() {
        final List<Map.Entry<String, Map<String, Object>>> tracked = new ArrayList<Map.Entry<String, Map<String, Object>>>();
        // Only events recorded after this listener is added reach the list. Participations are
        // ignored.
        Apptimize.core.getDataManager().addExperimentListener(new SyncEventListener() {
            @Override
            public void onParticipation(final long variantId) {
            }

            @Override
            public void onEvent(final String name, final EventAttributes attributes, final Map<String, Object> metadata) {
                // Pairs each event name with the metadata map the manager passed, in arrival
                // order.
                tracked.add(new SimpleImmutableEntry<String, Map<String, Object>>(name, metadata));
            }
        });
        return tracked;
    }

    @Test
    public void setupBuildsTheCoreBehindThePublicCalls() {
        assertNotNull(Apptimize.core);
        // getCore hands back the same instance as the static field.
        assertSame(Apptimize.core, Apptimize.getCore());
        assertNotNull(Apptimize.dispatcher);
        // the main process runs the cross-process hub that ApptimizeService hands out
        assertNotNull(Apptimize.getCore().getMessenger());
    }

    @Test
    public void aTestWithNoExperimentRunsItsBaselineAndRethrowsWhatItThrows() {
        // No metadata is applied here, so the library knows no test named "checkout".
        final AtomicBoolean ran = new AtomicBoolean();
        Apptimize.runTest("checkout", new ApptimizeTest() {
            @Override
            public void baseline() {
                ran.set(true);
            }
        });
        assertTrue(ran.get());

        final IllegalStateException thrown = new IllegalStateException("baseline failed");
        // assertSame shows that the baseline's exception reaches the caller as the same object,
        // not wrapped.
        assertSame(thrown, assertThrows(IllegalStateException.class, () -> Apptimize.runTest("checkout",
                new ApptimizeTest() {
                    @Override
                    public void baseline() {
                        throw thrown;
                    }
                })));
    }

    @Test
    public void variablesAndFlagsWithNoExperimentKeepTheirDefaults() {
        // With no metadata, each call returns the default it was given, and the flag is off.
        assertEquals(7, Apptimize.getInteger("retries", 7));
        assertEquals(1.5, Apptimize.getDouble("price", 1.5), 0);
        assertEquals("blue", ApptimizeVar.createString("colour", "blue").value());
        assertFalse(Apptimize.isFeatureFlagOn("new-checkout"));
    }

    @Test
    public void customerUserIdAndUserAttributesAreKept() {
        Apptimize.setCustomerUserId("customer-1");
        assertEquals("customer-1", Apptimize.getCustomerUserId());

        Apptimize.setUserAttribute("plan", "gold");
        assertEquals("gold", Apptimize.getUserAttributes().get("plan"));
    }

    @Test
    public void trackedEventsAndListenersReachTheExperimentManager() throws InterruptedException {
        Apptimize.track("purchase");
        Apptimize.trackGoal("signup");
        // the events go on to the event thread, which stores them
        final long until = System.currentTimeMillis() + 10000;
        // Polls every 20 ms for up to 10 s until the dispatcher reports stored events.
        while (!Apptimize.dispatcher.hasPendingEvents() && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        assertTrue(Apptimize.dispatcher.hasPendingEvents());

        final Apptimize.OnExperimentsProcessedListener listener = () -> { };
        Apptimize.setOnExperimentsProcessedListener(listener);
        // The listener is only checked after awaitSdkThread, once the work queued on the SDK
        // thread has run.
        awaitSdkThread();
        assertTrue(Apptimize.processedListeners.contains(listener));
        assertNotNull(Apptimize.getTestInfo());
    }

    @Test
    public void testAttributesAreKeptPerTestOfTheMetadata() throws Exception {
        applyMetadata();
        // one map per test id; its keys are emptied text, so the last value put stands: the test's name
        assertEquals(Collections.singletonMap("", "checkout"), Apptimize.getTestAttributes().get(10L));
    }

    /** A code-block test with a method for the metadata's variant; each method notes that it ran. */
    public static class Checkout extends ApptimizeTest {
        final List<String> ran;

        Checkout(final List<String> ran) {
            this.ran = ran;
        }

        @Override
        public void baseline() {
            ran.add("baseline");
        }

        /**
         * Named after the metadata's variant. runTest calls it when the user is enrolled in
         * variant1.
         */
        public void variant1() {
            ran.add("variant1");
        }
    }

    @Test
    public void codeBlockTestsRunTheEnrolledVariantElseTheBaseline() throws Exception {
        applyMetadata();
        final List<String> ran = new ArrayList<String>();
        // Every user is in variant1, so this run adds "variant1".
        Apptimize.runTest("checkout", new Checkout(ran));
        // no method for the variant, or one that declares a checked exception: the baseline runs
        Apptimize.runTest("checkout", new ApptimizeTest() {
            @Override
            public void baseline() {
                ran.add("baseline");
            }
        });
        Apptimize.runTest("checkout", new ApptimizeTest() {
            @Override
            public void baseline() {
                ran.add("baseline");
            }

            public void variant1() throws Exception {
                ran.add("checked");
            }
        });
        // One variant run, then two baselines: one object has no variant1 method, the other's
        // variant1 declares a checked exception.
        assertEquals(Arrays.asList("variant1", "baseline", "baseline"), ran);

        final IllegalStateException thrown = new IllegalStateException("variant failed");
        // An exception thrown by the variant method reaches the caller as the same object.
        assertSame(thrown, assertThrows(IllegalStateException.class, () -> Apptimize.runTest("checkout",
                new ApptimizeTest() {
                    @Override
                    public void baseline() {
                    }

                    public void variant1() {
                        throw thrown;
                    }
                })));
    }

    @Test
    public void variablesTakeTheExperimentsValueUnlessItsTypeDiffers() throws Exception {
        applyMetadata();
        // 'integerretries' holds 3, which replaces the default 7. 'stringcolour' holds the integer
        // 4 under a string variable's key, so the string variable keeps "blue".
        assertEquals(3, Apptimize.getInteger("retries", 7));
        assertEquals("blue", ApptimizeVar.createString("colour", "blue").value());
    }

    @Test
    public void eventsWithAValueOrAttributesAreRecordedWithThemInCallOrder() {
        final List<Map.Entry<String, Map<String, Object>>> tracked = trackedEvents();
        final Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("size", "large");
        Apptimize.track("revenue", 9.5);
        Apptimize.track("order", attributes);
        Apptimize.recordValue("basket", 4.25);
        // mistakes are logged on the library's thread, not thrown into the app
        Apptimize.track(null, attributes);
        Apptimize.track("order", (Map<String, Object>) null);
        // The events are recorded on the SDK thread, so the list is read only after it has
        // drained.
        awaitSdkThread();
        // Three entries: the calls with a null name and with null attributes add none.
        assertEquals(3, tracked.size());
        assertEquals("revenue", tracked.get(0).getKey());
        // Only membership is checked for the value 9.5, because the key it is stored under is not
        // checked.
        assertTrue(tracked.get(0).getValue().containsValue(9.5));
        // The attributes map itself is the event's metadata.
        assertEquals(new SimpleImmutableEntry<String, Map<String, Object>>("order", attributes), tracked.get(1));
        assertEquals("basket", tracked.get(2).getKey());
        assertTrue(tracked.get(2).getValue().containsValue(4.25));
    }

    @Test
    public void userAttributesSetTogetherAreKeptAndClearedTogether() {
        final Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("plan", "gold");
        attributes.put("seats", 3);
        Apptimize.setUserAttributes(attributes);
        // A null map is ignored, and the attributes set before stay.
        Apptimize.setUserAttributes(null);
        assertEquals(attributes, Apptimize.getUserAttributes());
        Apptimize.clearUserAttributes();
        assertTrue(Apptimize.getUserAttributes().isEmpty());
    }

    @Test
    public void afterDisableEachCallIsSkippedOrGivesItsDefault() throws Exception {
        applyMetadata();
        Apptimize.setUserAttribute("plan", "gold");
        final List<Map.Entry<String, Map<String, Object>>> tracked = trackedEvents();
        // Metadata and the user attribute "plan" are set before disable. This lets the checks
        // below tell skipped calls apart from default results.
        Apptimize.disable();

        final List<String> ran = new ArrayList<String>();
        Apptimize.runTest("checkout", new Checkout(ran));
        // The user is enrolled in variant1, yet only the baseline runs.
        assertEquals(Collections.singletonList("baseline"), ran);
        assertEquals(7, (int) ApptimizeVar.createInteger("retries", 7).value());
        Apptimize.track("order", Collections.<String, Object>singletonMap("size", "large"));
        Apptimize.recordValue("basket", 4.25);
        Apptimize.setUserAttribute("plan", "silver");
        Apptimize.setUserAttributes(Collections.<String, Object>singletonMap("seats", 3));
        Apptimize.clearUserAttributes();
        assertNull(Apptimize.getUserAttributes());
        assertNull(Apptimize.getTestAttributes());
        assertTrue(tracked.isEmpty());
        // The core still holds only what was set before disable. The "silver" plan, the "seats"
        // attribute and the clear never reached it.
        assertEquals(Collections.singletonMap("plan", "gold"), Apptimize.core.getValuesFor(EventTarget.USER));
    }

    @Test
    public void theAnonymousUserIdIsNotTheAppKeyAndStaysTheSame() {
        final String id = Apptimize.getApptimizeAnonUserId();
        // The anonymous id is not the app key, and a second call returns the same id.
        assertNotEquals("app-key", id);
        assertEquals(id, Apptimize.getApptimizeAnonUserId());
    }
}
