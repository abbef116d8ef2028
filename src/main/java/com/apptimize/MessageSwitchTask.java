/*
 * Routes one hub Message by its what code: 1 register, 2 request, 3 broadcast, 4 activate, 5
 * deactivate, 6 stop. Other codes get the handler's invalid-message warning.
 */
package com.apptimize;

import android.os.Message;

class MessageSwitchTask extends SdkTask {

    final HubHandler handler;
    final Message msg;

    MessageSwitchTask(HubHandler handler, Message msg) {
        this.handler = handler;
        this.msg = msg;
    }

    @Override
    public void run() {
        int debug = Settings.modeFlag;
        // Cases fall through only while the mode flag is set.
        switch (msg.what) {
            case 1:
                handler.hub.handleRegister(msg);
                if (debug == 0) return;
            case 2:
                handler.hub.handleRequest(msg);

                if (debug == 0) return;
            case 3:
                handler.hub.handleBroadcast(msg);

                if (debug == 0) return;
            case 4:
                handler.hub.handleActivate(msg);

                if (debug == 0) return;
            case 5:
                handler.hub.handleDeactivate(msg);

                if (debug == 0) return;
            case 6:
                // Code 6 stops the hub without passing it the message.
                handler.hub.stop();

                if (debug == 0) return;
            // Reached for codes outside 1 to 6, and also by fall-through when the mode flag is not
            // zero, so in that mode every case ends here after running the later handlers.
            default:
                handler.invalidHandleWarn(msg);
                break;
        }
    }

}
