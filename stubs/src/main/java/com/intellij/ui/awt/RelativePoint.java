// Stand-in for the IDE host: a point relative to a component.
package com.intellij.ui.awt;

public class RelativePoint {
  private final java.awt.Component myComponent;
  private final java.awt.Point myPoint;

  public RelativePoint() {
    this(null, new java.awt.Point());
  }

  public RelativePoint(java.awt.Component component, java.awt.Point point) {
    myComponent = component;
    myPoint = point;
  }

  public java.awt.Component getComponent() {
    return myComponent;
  }

  public java.awt.Point getPoint() {
    return myPoint;
  }
}
