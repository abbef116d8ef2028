/*
 * Exposes a dynamic variable's fields to the rest of the library, and builds the key that the
 * variable is stored under.
 */
package com.apptimize;

/**
 * Reads a dynamic variable's parts for the library.
 */
class VariableHelper {

    static Object getDefaultValue(final ApptimizeVar<?> var) {
        return var.defaultValue;
    }

    static String getKey(final ApptimizeVar<?> var) {
        // The key joins the variable's type and name, with a null middle part.
        return BuildFlags.makeKey(var.type, null, var.name);
    }

    static String getType(final ApptimizeVar<?> var) {
        return var.type;
    }

    static String getName(final ApptimizeVar<?> var) {
        return var.name;
    }

    static String getCurrentValue(final ApptimizeVar<?> var) {
        // String.valueOf turns a null current value into the text "null".
        return String.valueOf(var.value());
    }
}
