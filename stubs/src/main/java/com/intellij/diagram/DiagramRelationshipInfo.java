// Stand-in for the IDE host (the diagrams plug-in): how an edge is drawn.
package com.intellij.diagram;

import java.awt.*;
import java.awt.geom.Path2D;

public interface DiagramRelationshipInfo {
  Shape DELTA = new Path2D.Double();
  Shape DIAMOND = new Path2D.Double();
  Shape NONE = null;

  Shape getStartArrow();

  default Shape getEndArrow() {
    return NONE;
  }

  default String getAssociationType() {
    return null;
  }

  default String getFromLabel() {
    return null;
  }

  default String getToLabel() {
    return null;
  }

  default String getLabel() {
    return null;
  }
}
