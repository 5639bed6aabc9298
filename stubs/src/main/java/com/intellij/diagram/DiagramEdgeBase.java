// Stand-in for the IDE host (the diagrams plug-in): the base of diagram edges.
package com.intellij.diagram;

/**
 * Keeps the three values given to the constructor and returns them unchanged.
 */
public abstract class DiagramEdgeBase<T> implements DiagramEdge<T> {
  private final DiagramNode<T> mySource;
  private final DiagramNode<T> myTarget;
  private final DiagramRelationshipInfo myRelationship;

  protected DiagramEdgeBase(DiagramNode<T> source, DiagramNode<T> target, DiagramRelationshipInfo relationship) {
    mySource = source;
    myTarget = target;
    myRelationship = relationship;
  }

  @Override public DiagramNode<T> getSource() { return mySource; }
  @Override public DiagramNode<T> getTarget() { return myTarget; }
  @Override public DiagramRelationshipInfo getRelationship() { return myRelationship; }
}
