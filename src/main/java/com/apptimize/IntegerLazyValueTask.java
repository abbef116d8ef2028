/*
 * Resolves an integer variable on behalf of a lazy value and writes it into a shared
 * AtomicInteger. When run, it first passes a verbose log message to the kill switch and stops if
 * the kill switch returns true. Otherwise it looks the variable up by its name, with the value's
 * default and options. A non-null result is stored. A null result records an E event and leaves
 * the AtomicInteger holding whatever it held before.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

class IntegerLazyValueTask extends SdkTask {
    private static final String b;
    final IntegerLazyValue value;
    /**
     * Receives the resolved number; it is written only when the lookup returns non-null.
     */
    final AtomicInteger result;

    static {
        // Decodes the obfuscated string constant.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // A one-character string is xored once before the bounds check.
        boolean xorFirst = length == 1;
        while (xorFirst || index < length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
            xorFirst = false;
        }
        b = new String(chars).intern();
    }

    IntegerLazyValueTask(IntegerLazyValue value, AtomicInteger result) {
        this.value = value;
        this.result = result;
    }

    @Override
    public void run() {
        if (Apptimize.killSwitch != null && Apptimize.killSwitch.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, b)) {
            return;
        }
        // The int default is boxed so that createInteger receives an Integer, and the lookup
        // result comes back boxed too, which is why it can be null.
        Integer num = Apptimize.getVariable(ApptimizeVar.createInteger(this.value.varName, Integer.valueOf(this.value.defaultValue)), this.value.options);
        if (num == null) {
            Apptimize.sdkContext.getEventReporter().record(EventType.E);
        } else {
            this.result.set(num.intValue());
        }
    }
}
