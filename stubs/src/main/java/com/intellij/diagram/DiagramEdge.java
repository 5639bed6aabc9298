// Stand-in for the IDE host (the diagrams plug-in): an edge of a diagram.
package com.intellij.diagram;

public interface DiagramEdge<T> {
  DiagramNode<T> getSource();

  DiagramNode<T> getTarget();

  DiagramRelationshipInfo getRelationship();
}
