package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApptimizePublicCallsTest {

    @Before
    public void setUp() {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key",
                new ApptimizeOptions().setSetupInBackground(false));
    }

    @Test
    public void setupBuildsTheCoreBehindThePublicCalls() {
        assertNotNull(Apptimize.g);
        assertSame(Apptimize.g, Apptimize.getCore());
        assertNotNull(Apptimize.dispatcher);
        // the main process runs the cross-process hub that ApptimizeService hands out
        assertNotNull(Apptimize.getCore().getMessenger());
    }

    @Test
    public void aTestWithNoExperimentRunsItsBaselineAndRethrowsWhatItThrows() {
        final AtomicBoolean ran = new AtomicBoolean();
        Apptimize.runTest("checkout", new ApptimizeTest() {
            @Override
            public void baseline() {
                ran.set(true);
            }
        });
        assertTrue(ran.get());

        final IllegalStateException thrown = new IllegalStateException("baseline failed");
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
        while (!Apptimize.dispatcher.hasPendingEvents() && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        assertTrue(Apptimize.dispatcher.hasPendingEvents());

        final Apptimize.OnExperimentsProcessedListener listener = () -> { };
        Apptimize.setOnExperimentsProcessedListener(listener);
        // the call is handed to the library's thread: wait until what was queued before has run
        TaskDispatcher.postWithTimeout(new SdkTask() {
            @Override
            public void run() {
            }
        }, 1);
        assertTrue(Apptimize.processedListeners.contains(listener));
        assertNotNull(Apptimize.getTestInfo());
    }
}
