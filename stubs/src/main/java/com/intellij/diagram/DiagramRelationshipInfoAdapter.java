// Stand-in for the IDE host (the diagrams plug-in): an edge drawing with defaults.
package com.intellij.diagram;

import java.awt.*;

public abstract class DiagramRelationshipInfoAdapter implements DiagramRelationshipInfo {
  private final String myType;

  protected DiagramRelationshipInfoAdapter(String type) {
    myType = type;
  }

  @Override
  public Shape getStartArrow() {
    return null;
  }

  @Override
  public String getAssociationType() {
    return myType;
  }

  @Override
  public String toString() {
    return myType;
  }
}
