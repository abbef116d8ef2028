package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds a {@link MethodInvoker2} and registers it with the bus.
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
      m.setAccessible(true);
      this.methods.put(eventName, m);
      return this;
  }

  public MethodInvoker2 build(Settings bus) {
    MethodInvoker2 invoker = new MethodInvoker2(target, bus, name, methods);
    bus.registerInvoker(name, invoker);
    return invoker;
  }

}
