// Stand-in for the IDE host: a component things can be dropped on.
package com.intellij.ide.dnd;

import java.awt.Image;
import java.awt.Point;

public interface DnDTarget {
  boolean update(DnDEvent event);

  void drop(DnDEvent event);

  void cleanUpOnLeave();

  void updateDraggedImage(Image image, Point dropPoint, Point imageOffset);
}
