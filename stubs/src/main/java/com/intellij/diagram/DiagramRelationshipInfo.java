// Stand-in for the IDE host (the diagrams plug-in): how an edge is drawn.
package com.intellij.diagram;

import java.awt.*;
import java.awt.geom.Path2D;

public interface DiagramRelationshipInfo {
  Shape DELTA = new Path2D.Double();

  Shape getStartArrow();
}
