/*
 * Collects a target, a binding name and event-name-to-method entries, then builds a MethodBinding
 * and registers it on the given Settings under that name. The name is the target's runtime class
 * name until setName replaces it.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds a {@link MethodBinding} and registers it with the bus.
 */
public class BindingBuilder {
  private SyncTarget target;
  private String name;
  private Map<String, Method> methods;

  public BindingBuilder(SyncTarget target) {
    this.target = target;
    this.name = target.getClass().getName();
    this.methods = new HashMap<String, Method>();
  }

  public BindingBuilder setName(String name) {
    this.name = name;
    return this;
  }

  public BindingBuilder registerMethod(String eventName, Method m) {
      // Lets later reflective calls reach non-public methods; registering the same event name
      // again replaces the earlier method.
      m.setAccessible(true);
      this.methods.put(eventName, m);
      return this;
  }

  public MethodBinding build(Settings bus) {
    // The binding copies the map, so methods registered after build do not reach it.
    MethodBinding invoker = new MethodBinding(target, bus, name, methods);
    bus.registerInvoker(name, invoker);
    return invoker;
  }

}
