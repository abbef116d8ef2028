/*
 * Extends Report with lifecycle operations, binding an attribute to a reflected Method, and
 * registering reports with an Integer value.
 */
package com.apptimize;

import java.lang.reflect.Method;

public interface TrackedNode extends Report {
    void start();

    void applyRules();

    <S, T, V> void bind(Attribute<S, T, V> attribute, Method method);

    void reset();

    void register(Report report, Integer value);

    void flush();

    void refresh();

    void cancel();
}
