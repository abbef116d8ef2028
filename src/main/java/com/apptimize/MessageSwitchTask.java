package com.apptimize;

import android.os.Message;

class MessageSwitchTask extends SdkTask {

    final MessageHandler handler;
    final Message msg;

    MessageSwitchTask(MessageHandler handler, Message msg) {
        this.handler = handler;
        this.msg = msg;
    }

    @Override
    public void run() {
        int debug = Settings.modeFlag;
        // Cases fall through only while the mode flag is set.
        switch (msg.what) {
            case 1:
                handler.serviceClient.handleInit(msg);
                if (debug == 0) return;
            case 2:
                handler.serviceClient.handleMessage(msg);

                if (debug == 0) return;
            case 3:
                handler.serviceClient.handleSync(msg);

                if (debug == 0) return;
            case 4:
                handler.serviceClient.handleAndLogUpdate(msg);

                if (debug == 0) return;
            case 5:
                handler.serviceClient.handleStop(msg);

                if (debug == 0) return;
            case 6:
                handler.serviceClient.flushPending();

                if (debug == 0) return;
            default:
                handler.invalidHandleWarn(msg);
                break;
        }
    }

}
