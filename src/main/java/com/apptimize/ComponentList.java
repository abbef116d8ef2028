package com.apptimize;

import java.util.ArrayList;

class ComponentList extends ArrayList<Attribute2> {

  final ScreenTracker screenTracker;
  final Attribute2 rootComponent;

  ComponentList(ScreenTracker screenTracker, Attribute2 rootComponent) {
    this.screenTracker = screenTracker;
    this.rootComponent = rootComponent;
    add(rootComponent);
  }
}
