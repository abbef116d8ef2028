/*
 * Connects Android service binding to a ServiceClient. On connect it stores a Messenger over the
 * binder on the client and then notifies it. On disconnect it logs the component and reports the
 * service as lost.
 */
package com.apptimize;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

class MessengerServiceConnection implements ServiceConnection {

    private static final String logMessage = decode("");
    final ServiceClient client;

    MessengerServiceConnection(ServiceClient client) {
        this.client = client;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The messenger is set before onServiceBound so that the callback can already send through
        // it.
        client.messenger = new Messenger(service);
        client.onServiceBound();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // The message prefix is decoded once when the class loads.
        AppLogger.logErrorTagged(ServiceClient.TAG, logMessage + className);
        client.onServiceLost();
    }

    /**
     * XORs each character with one of five keys cycling by position, then interns the result.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
