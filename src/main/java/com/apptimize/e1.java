package com.apptimize;

import android.content.Context;

final class e1 extends SdkTask {
    final String val$appKey;
    final Context val$context;
    final ApptimizeOptions val$options;

    e1(Context context, ApptimizeOptions options, String appKey) {
        this.val$context = context;
        this.val$options = options;
        this.val$appKey = appKey;
    }

    @Override
    public void run() {
        int flag = Apptimize.D;
        long startTimeMs = System.currentTimeMillis();
        p6.q = ks.c ? p6.a(this.val$context) : null;
        mu.a(this.val$options.isSetupInBackground());
        eb setupTask = new eb(this);
        dispatch:
        {
            if (mu.l == aw.a) {
                mu.f(setupTask);
                if (flag == 0) {
                    break dispatch;
                }
            }
            if (mu.l == aw.d) {
                mu.a(setupTask);
                if (flag != 0) {
                    mu.b(setupTask, 3);
                }
            } else {
                mu.b(setupTask, 3);
            }
        }
        if (this.val$options.getUpdateMetaDataTimeout() != null) {
            mu.f(new ec(this));
        }
        Apptimize.d.a(System.currentTimeMillis() - startTimeMs, this.val$options.getUpdateMetaDataTimeout(), px.e(this.val$context, Apptimize.o), px.c(this.val$context, Apptimize.o));
    }
}
