package com.apptimize;

/**
 * A method call that a {@link MethodBinding} is running on the current thread.
 */
public class MethodCall {

    private final String name;
    private final Object[] args;

    public MethodCall(final String name, final Object[] args) {
        this.name = name;
        // The array is kept as passed, not copied; MethodBinding compares it with Arrays.equals.
        this.args = args;
    }

    public String getName() {
        return name;
    }

    public Object[] getArgs() {
        return args;
    }
}
