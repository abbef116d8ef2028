/*
 * Ordered list of path steps tied to a screen tracker; the root step is added first, so index 0
 * holds it from construction on.
 */
package com.apptimize;

import java.util.ArrayList;

class ComponentList extends ArrayList<PathStep> {

  final ScreenTracker screenTracker;
  final PathStep rootComponent;

  ComponentList(ScreenTracker screenTracker, PathStep rootComponent) {
    this.screenTracker = screenTracker;
    this.rootComponent = rootComponent;
    add(rootComponent);
  }
}
