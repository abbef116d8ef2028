package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

/**
 * The service of the main process that the app's other processes bind to: it hands them the hub's messenger.
 */
public class ApptimizeService extends Service {
    static final String TAG = ApptimizeService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        // When the lazy value gives no messenger, onBind returns null and the binding process gets
        // no binder.
        Messenger messenger = new MessengerLazyValue(this).compute();
        return messenger == null ? null : messenger.getBinder();
    }
}
