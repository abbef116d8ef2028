package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class LifecycleTracker implements ActivityCallbacks {
    private static final String TAG = LifecycleTracker.class.getSimpleName();

    private ConfigLoader configLoader;
    List<ActivityLifecycleListener> listeners = new CopyOnWriteArrayList<ActivityLifecycleListener>();

    private static final String[] C;

    static {
        String[] strings = {"t%Z\u0015f6hA}'tB>5t/Z\u0017", "nX\u00111\u0015}mG:Hm]\u0010g\u000e0\u001a00D`fV4<ojR\u001f0G~pKY\u0006\u0011`b]@\u001b\u0003{P"};
        // strings are stored masked and unmasked once at class load
        for (int i = 0; i < strings.length; i++) {
            char[] chars = strings[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 5) {
                    case 0:
                        mask = 86;
                        break;
                    case 1:
                        mask = 114;
                        break;
                    case 2:
                        mask = 117;
                        break;
                    case 3:
                        mask = 83;
                        break;
                    default:
                        mask = 93;
                        break;
                }
                chars[j] = (char) (chars[j] ^ mask);
            }
            strings[i] = new String(chars).intern();
        }
        C = strings;
    }

    LifecycleTracker(Application application, ClassLoader applicationClassLoader) {
        LifecycleDispatcher dispatcher = new LifecycleDispatcher(this);
        application.registerActivityLifecycleCallbacks(dispatcher);

        if (DeviceQuirks.isActive()) {
            configLoader = new ConfigLoader(applicationClassLoader);

            // if the app already has focus, dispatch the current activity right away
            if (UserStore.hasWindowFocus(application)) {
                Activity activity = UserStore.getCurrentActivity(application);
                if (activity != null) {
                    TaskDispatcher.postPending(new ActivityResumeTask(this, dispatcher, activity));
                }
            }
        } else {
            AppLogger.logWarning(TAG, String.format(C[1]));
        }
    }

    public static LifecycleTracker getInstance(Context context) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return null;
        }

        Context applicationContext = context.getApplicationContext();
        if (applicationContext instanceof Application) {
            AtomicReference<LifecycleTracker> ref = new AtomicReference<LifecycleTracker>();
            TaskDispatcher.execute(new ManagerCreateTask(applicationContext, context, ref));
            return ref.get();
        } else {
            AppLogger.logWarningTagged(TAG, C[0]);
            return null;
        }
    }

    @Override
    public void onActivity(Activity activity) { }

    @Override public synchronized void addListener(ActivityLifecycleListener listener) {
        listeners.add(listener);
    }

    @Override public void addObjectListener(ConfigEvent event) {
        if (configLoader != null) {
            configLoader.addObjectListener(event);
        }
    }
}
