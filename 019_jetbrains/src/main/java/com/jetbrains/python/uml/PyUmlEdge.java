package com.jetbrains.python.uml;

import com.intellij.diagram.DiagramEdgeBase;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramRelationshipInfo;
import com.jetbrains.python.psi.PyClass;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * An edge between two class nodes. Edges with the same ends, association type and label are equal,
 * so a set of edges keeps one of them.
 */
public class PyUmlEdge extends DiagramEdgeBase<PyClass> {
  public PyUmlEdge(@NotNull DiagramNode<PyClass> source, @NotNull DiagramNode<PyClass> target,
                   @NotNull DiagramRelationshipInfo relationship) {
    super(source, target, relationship);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof PyUmlEdge)) return false;
    PyUmlEdge edge = (PyUmlEdge)o;
    return getSource().equals(edge.getSource()) && getTarget().equals(edge.getTarget()) &&
           Objects.equals(getRelationship().getAssociationType(), edge.getRelationship().getAssociationType()) &&
           Objects.equals(getRelationship().getLabel(), edge.getRelationship().getLabel());
  }

  @Override
  public int hashCode() {
    return Objects.hash(getSource(), getTarget(), getRelationship().getAssociationType());
  }
}
