package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The experiment core's parts that are in the build so far: the attribute store behind the user and device
 * attributes, the bus that the managers register their methods on, and the JSON and id helpers they rest on.
 * ExperimentManager itself is not in the build yet (see issue 8).
 */
@RunWith(RobolectricTestRunner.class)
public class ExperimentManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Map<String, Object> map(final Object... keysAndValues) {
        final Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void attributesAreStoredAndRefreshed() {
        final AttributeStore store = new AttributeStore();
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
    public void userAndDeviceGroupsStayApart() {
        final AttributeStore store = new AttributeStore();
        store.update(EventTarget.USER, map("plan", "gold"));
        store.update(EventTarget.TEST, map("7", 1));
        store.update(EventTarget.CONFIG, map("build", "beta"));
        store.update(EventTarget.DEVICE, map("model", "x"));
        store.update(EventTarget.USER, map("plan", "silver"));

        assertEquals(map("plan", "silver", "7", 1), store.getUserAttributes());
        assertEquals(map("build", "beta", "model", "x"), store.getDeviceAttributes());
        assertEquals(map("plan", "gold"), store.getInitialAttributes());
        assertEquals(map("plan", "silver"), store.getGroup(EventTarget.USER));

        final Map<String, Object> strings = store.filter(new EntryFilter() {
            @Override
            public boolean accept(final Map.Entry<String, Object> entry) {
                return entry.getValue() instanceof String;
            }
        });
        assertEquals(map("plan", "silver", "build", "beta", "model", "x"), strings);
    }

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
        final MethodInvoker2 invoker = new BindingBuilder(target).setName("target").registerMethod("apply", apply).build(bus);

        assertEquals(1L, bus.getInvoker("target").invoke("apply", map("a", 1)));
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
        assertEquals(1L, plain.get("n"));
        assertEquals(Arrays.<Object>asList(1L, "x", null), plain.get("list"));
        assertEquals(Collections.singletonMap("d", 1.5), plain.get("obj"));
        assertTrue(plain.containsKey("none"));
        assertNull(plain.get("none"));

        assertTrue(JsonUtils.jsonEquals(json.getJSONObject("obj"), JsonUtils.toJsonObject(map("d", 1.5))));
        assertFalse(JsonUtils.jsonEquals(json.getJSONObject("obj"), JsonUtils.toJsonObject(map("d", 2.5))));
    }

    @Test
    public void installationIdIsKeptInTheCacheFolder() throws Exception {
        final File dir = folder.newFolder();
        ExceptionFormatter.setCacheDir(dir);
        final String id = ExceptionFormatter.getDefault();
        ExceptionFormatter.setCacheDir(dir);
        assertEquals(id, ExceptionFormatter.getDefault());

        ExceptionFormatter.setCacheDir(folder.newFolder());
        assertNotEquals(id, ExceptionFormatter.getDefault());
    }
}
