package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The screen part: the current activity's views are tracked (again after a layout) and captured as JSON, a rule
 * tree's visual rule reaches the matching view until the experiment ends (once the editor lets go), and the
 * editor's frames are encoded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenTrackerTest {
    private ScreenTracker tracker;
    private Activity activity;
    private TextView text;
    private ListView list;

    @Before
    public void setUp() {
        // Setup runs in the foreground, so the tracker and its parts exist when setup returns.
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key",
                new ApptimizeOptions().setSetupInBackground(false));
        tracker = Apptimize.screenTracker;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        final LinearLayout layout = new LinearLayout(activity);
        text = new TextView(activity);
        text.setText("Hello");
        // The plain 10x10 View holds index 0, which puts text at index 1; the second visual rule
        // targets index 0 as a TextView.
        layout.addView(new View(activity), new LinearLayout.LayoutParams(10, 10));
        layout.addView(text);
        list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new ArrayList<String>(Collections.singletonList("a"))));
        layout.addView(list, new LinearLayout.LayoutParams(100, 100));
        activity.setContentView(layout);
        // The layout pass runs here, so the views are tracked before a test starts.
        ShadowLooper.idleMainLooper();
    }

    /** The path of rule steps from the activity down to the view, as the nodes describe them. */
    private List<PathStep> pathTo(final View view) {
        // Steps are collected from the view upward, each with its index in its parent; the root
        // gets a null index and the activity step comes last, so after reversing, the path for
        // text ends LinearLayout, then TextView at 1.
        final List<PathStep> path = new ArrayList<PathStep>();
        View v = view;
        while (v.getParent() instanceof ViewGroup) {
            final ViewGroup parent = (ViewGroup) v.getParent();
            path.add(ValueCache.getOrCreate(ViewTracker.STRINGS[14], v.getClass(), null, parent.indexOfChild(v)));
            v = parent;
        }
        path.add(ValueCache.getOrCreate(ViewTracker.STRINGS[14], v.getClass(), null, null));
        path.add(ValueCache.get(ScreenTracker.strings[3], activity.getClass(), null));
        Collections.reverse(path);
        return path;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void viewTreeIsCapturedAsJson() throws Exception {
        // the list's data changed: its node tracks the new row
        ((ArrayAdapter<String>) list.getAdapter()).add("b");
        ShadowLooper.idleMainLooper();
        final JSONArray nodes = tracker.getNodesJson(activity);
        // There is one node per tracked window, and only the activity's exists here.
        assertEquals(1, nodes.length());
        assertTrue(nodes.get(0) instanceof JSONObject);

        // every view of the window has its node
        final Set<Report> reports = new HashSet<Report>();
        tracker.getActivityNode(activity).collect(reports);
        assertEquals(countViews(activity.getWindow().getDecorView()), reports.size());
    }

    private static int countViews(final View view) {
        // A ViewStub gets no node, so it is not counted.
        int count = view instanceof ViewStub ? 0 : 1;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += countViews(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    /** The entries of the rules that reached the node of the view. */
    private List<BaseEntry> entriesAt(final View view) {
        final Set<Report> reports = new HashSet<Report>();
        tracker.getActivityNode(activity).collect(reports);
        for (final Report report : reports) {
            if (report.getItems().equals(pathTo(view))) {
                return report.getState().getBaseEntries();
            }
        }
        throw new AssertionError("no node for " + view);
    }

    @Test
    public void visualChangeIsAppliedAndResetWhenTheExperimentEnds() throws Exception {
        // a rule that sets the TextView's text (the entry's key and value are one emptied name: ""), and one for a
        // TextView at the place of the view before it, which reaches no view
        tracker.viewRules.insertPath(pathTo(text), Collections.<DebugFlags>singletonList(
                new KeyValueEntry(new JSONObject().put("", ""))), 0, 0);
        final List<PathStep> other = pathTo(text);
        // Index 0 holds the plain View, not a TextView, so this path matches nothing and its "x"
        // never shows.
        other.set(other.size() - 1, ValueCache.getOrCreate(ViewTracker.STRINGS[14], TextView.class, null, 0));
        tracker.viewRules.insertPath(other, Collections.<DebugFlags>singletonList(
                new KeyValueEntry(new JSONObject().put("", "x"))), 0, 0);
        // This applies the rules at once instead of waiting for the listener thread.
        new ListenerNotifyTask(new ProfileUpdateTask(tracker, true)).run();
        assertEquals("", text.getText().toString());
        assertEquals(1, entriesAt(text).size());
        // The entry reaches only the node of the matched view, not its parent.
        assertTrue(entriesAt((View) text.getParent()).isEmpty());

        // the experiment manager, which has no such entry, tells its listeners it processed its experiments:
        // the experiment ended, but the editor's preview holds the screen until the editor's reset; then the
        // view gets its own text back
        tracker.sdkContext.applyConfig(new ArrayList<ConfigEntry>(), new NoOpTask2(tracker.sdkContext));
        tracker.experimentManager.scheduleSync();
        // This waits until the listener executor reaches an empty task queued after the sync's
        // work.
        ThreadPool.listenerExecutor.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
        assertEquals("", text.getText().toString());
        new RuleOwner(tracker).reset();
        ShadowLooper.idleMainLooper();
        assertEquals("Hello", text.getText().toString());
        assertTrue(entriesAt(text).isEmpty());
    }

    /** The kinds of the events stored, once the event thread has handled those handed to it. */
    private static List<String> storedEventKinds() throws Exception {
        // The latch task is queued behind the events already handed to the sender, so once it runs
        // they have been handled.
        final CountDownLatch handled = new CountDownLatch(1);
        Apptimize.dispatcher.sender.execute(new SdkTask() {
            @Override
            public void run() {
                handled.countDown();
            }
        });
        // The 10 s wait bounds a stuck sender instead of hanging the test.
        assertTrue(handled.await(10, TimeUnit.SECONDS));
        final List<String> kinds = new ArrayList<String>();
        for (final JSONObject event : Apptimize.dispatcher.loadStoredEvents()) {
            kinds.add(event.getString("type"));
        }
        return kinds;
    }

    @Test
    public void aHookedViewIsTrackedBesideItsBindingsUntilItIsDetached() throws Exception {
        // the hooks report a view of another window (a popup's) attached: it has its node beside the activity's
        final ViewEventForwarder hooks = new ViewEventForwarder(tracker);
        final ValueWrapper popup = new ValueWrapper(new TextView(activity));
        // The popup's TextView has no parent, so it is tracked as a node of its own.
        hooks.onViewAttached(popup, (View) popup.getValue());
        ShadowLooper.idleMainLooper();
        assertEquals(2, tracker.getNodesJson(activity).length());

        // detached (after an event, as a list is only sent after one that is not the session's batch): its node
        // goes, and its bindings are not handed to the experiments again as a list event
        Apptimize.track("popup shown");
        ApptimizePublicCallsTest.awaitSdkThread();
        hooks.onViewDetached(popup);
        ShadowLooper.idleMainLooper();
        assertFalse(storedEventKinds().contains(EventKeys.LIST.name()));
        assertEquals(1, tracker.getNodesJson(activity).length());
    }

    @Test
    public void screenshotIsEncodedAndOnlyTheChangedAreaFollows() throws Exception {
        final SessionSink sink = tracker.sessionSink;
        // the hierarchy with the session info, then the first frame, whole, go to the connection's queue
        sink.handleActivity(activity);
        ShadowLooper.idleMainLooper();
        // The first frame is sent whole, so the count starts at 1.
        assertEquals(1, sink.frameCount);
        // nothing changed: no frame
        sink.handleActivity(activity);
        ShadowLooper.idleMainLooper();
        assertEquals(1, sink.frameCount);

        text.setBackgroundColor(Color.RED);
        ShadowLooper.idleMainLooper();
        final View decor = activity.getWindow().getDecorView();
        // The second frame is drawn by hand and given to the encoder directly, so its result can
        // be inspected.
        final Bitmap second = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(second));
        final CaptureState changed = sink.frameEncoder.process(second);
        // scaled to 700 px on the longer side, JPEG-encoded, and the TextView's strip only, not the whole window
        assertEquals(700, Math.max(decor.getWidth(), decor.getHeight()) * changed.scale, 0.5);
        final byte[] jpeg = changed.buffer.toByteArray();
        // A JPEG always starts with the bytes FF D8.
        assertTrue(jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        // In scaled pixels, the changed strip is under a quarter of the window height, so only the
        // TextView's area was encoded.
        assertTrue(changed.bounds.height() > 0 && changed.bounds.height() * 4 < decor.getHeight() * changed.scale);
    }

    @Test(expected = CaptureException.class)
    public void aWindowWithNoSizeIsCapturedLater() throws Exception {
        // A null window has no size, so building the frame throws CaptureException.
        tracker.sessionSink.buildFrame(null, tracker.sessionSink.frameEncoder, 1, null);
    }
}
