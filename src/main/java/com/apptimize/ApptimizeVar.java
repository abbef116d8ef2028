/*
 * Declares a typed variable with a name, a type tag taken from the matching variable class and a
 * default; the three static factories are the only way to build one.
 */
package com.apptimize;

/**
 * A dynamic variable: its value comes from the experiment that sets it, else its default.
 */
public class ApptimizeVar<T> {
    final String name;
    final String type;
    final T defaultValue;

    private ApptimizeVar(final String name, final String type, final T defaultValue) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        // Runs during construction, so each factory call registers a new instance, even for a name
        // already used.
        VariableRegistry.register(this);
    }

    public static ApptimizeVar<String> createString(final String name, final String defaultValue) {
        return new ApptimizeVar<String>(name, StringVariable.NAME, defaultValue);
    }

    public static ApptimizeVar<Integer> createInteger(final String name, final Integer defaultValue) {
        return new ApptimizeVar<Integer>(name, IntegerVariable.NAME, defaultValue);
    }

    public static ApptimizeVar<Double> createDouble(final String name, final Double defaultValue) {
        return new ApptimizeVar<Double>(name, DoubleVariable.NAME, defaultValue);
    }

    public T value() {
        return new CoreLazyValue<T>(name, defaultValue) {
            @Override
            T read(final ApptimizeCore core) {
                // Ignores the core it is given and resolves the value through
                // Apptimize.getVariable with this variable.
                return Apptimize.getVariable(ApptimizeVar.this, null);
            }
        }.compute();
    }
}
