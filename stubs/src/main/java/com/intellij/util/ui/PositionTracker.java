// Stand-in for the IDE host: places a popup relative to a component.
package com.intellij.util.ui;

import com.intellij.ui.awt.RelativePoint;

import java.awt.*;

public abstract class PositionTracker<T> {
  private final Component myComponent;

  public PositionTracker(Component component) {
    myComponent = component;
  }

  public Component getComponent() {
    return myComponent;
  }

  public abstract RelativePoint recalculateLocation(T object);
}
