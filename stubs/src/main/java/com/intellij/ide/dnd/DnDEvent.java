// Stand-in for the IDE host: a drag over or a drop on a component.
package com.intellij.ide.dnd;

import java.awt.Component;
import java.awt.Point;

public interface DnDEvent {
  Object getAttachedObject();

  Component getHandlerComponent();

  Point getPointOn(Component component);

  void setDropPossible(boolean possible, String expectedResult);
}
