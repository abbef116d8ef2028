/*
 * Refreshes the screen tracker's viewRules from the experiment manager's experiments. When the
 * tracker's SdkContext rejects the experiment list, it logs failureMessage at info level under
 * ScreenTracker.logTag and changes nothing. Otherwise the experiments are added to viewRules. When
 * applyImmediately is set, a ListenerNotifyTask is then posted to the tracker's dispatcher to
 * apply those rules to the tracked nodes.
 */
package com.apptimize;

import java.util.List;

class ProfileUpdateTask extends SdkTask {
    private static final String failureMessage;
    final boolean applyImmediately;

    final ScreenTracker screenTracker;

    // Decodes the obfuscated string constant.
    static {
        // Transforms one character per outer pass, XORing it with a key picked by position modulo
        // 5, and interns the result when position reaches the length.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int position = 0;
        int limit = length;
        char[] buffer = chars;
        int state;
        // A single character starts in the transform state. Longer input checks completion first
        // and then moves there, so every character is transformed once.
        if (length == 1) {
            state = 0;
        } else {
            state = 1;
        }
        while (true) {
            if (state == 0) {
                char[] target = buffer;
                int index = position;
                while (true) {
                    char c = target[index];
                    int key;
                    switch (position % 5) {
                        case 0:
                            key = 99;
                            break;
                        case 1:
                            key = 28;
                            break;
                        case 2:
                            key = 55;
                            break;
                        case 3:
                            key = 96;
                            break;
                        default:
                            key = 22;
                            break;
                    }
                    target[index] = (char) (c ^ key);
                    position++;
                    if (limit != 0) {
                        break;
                    }
                    target = buffer;
                    index = limit;
                }
                state = 1;
                continue;
            }
            if (limit <= position) {
                failureMessage = new String(buffer).intern();
                break;
            }
            state = 0;
        }
    }

    /**
     * applyImmediately only controls whether run posts the follow-up task. Adding the rules
     * happens regardless once the check passes.
     */
    ProfileUpdateTask(ScreenTracker screenTracker, boolean applyImmediately) {
        this.screenTracker = screenTracker;
        this.applyImmediately = applyImmediately;
    }

    @Override
    public void run() {
        List items = this.screenTracker.experimentManager.getExperiments();
        if (!this.screenTracker.sdkContext.accepts(items)) {
            AppLogger.logInfoTagged(ScreenTracker.logTag, failureMessage);
            return;
        }
        // addEntries receives the result of a second getExperiments call, not the items checked
        // above.
        this.screenTracker.viewRules.addEntries(this.screenTracker.experimentManager.getExperiments());
        if (this.applyImmediately) {
            // The posted task reads viewRules through this task's screenTracker, so it applies
            // whatever rules the tracker holds when it runs.
            this.screenTracker.dispatcher.post(new ListenerNotifyTask(this));
        }
    }
}
