/*
 * Routes one control Message to the service client by its what code: 1 notify, 2 sync, 4
 * registered, 3 session stop or start, 5 disable.
 */
package com.apptimize;

import android.os.Message;

class ControlMessageTask extends SdkTask {

    final ControlMessageHandler handler;
    final Message msg;

    ControlMessageTask(ControlMessageHandler handler, Message msg) {
        this.handler = handler;
        this.msg = msg;
    }

    @Override
    public void run() {
        int debug = Settings.modeFlag;
        
        // Cases fall through only while the mode flag is set.
        switch (msg.what)
        {
            // Codes outside 1 to 5 go straight to the default warning.
            case 1:
                handler.serviceClient.handleNotify(msg);
                if (debug == 0) return;
    
            case 2:
                handler.serviceClient.handleSync(msg);
                if (debug == 0) return;
    
            case 4:
                handler.serviceClient.onRegistered();
                if (debug == 0) return;
    
            case 3:
            {
                // Code 3 needs a session manager; with none, the task returns at once, even when
                // the mode flag is set, and no warning is logged.
                if (handler.serviceClient.manager == null) {
                    return;
                }
    
                // A non-zero arg1 stops the session before starting it again, so the session is
                // restarted; with arg1 at 0 only startSession runs.
                if (msg.arg1 != 0) {
                    handler.serviceClient.manager.stopSession();
                    if (debug == 0) return;
                }
    
                handler.serviceClient.manager.startSession();
                if (debug == 0) return;
            }
    
            case 5:
                // The client's own disabled flag is set before the global disable call.
                handler.serviceClient.disabled = true;
                Apptimize.disable();
                if (debug == 0) return;

            default:
                handler.invalidHandleWarn(msg);
                break;
        }
    }

}
