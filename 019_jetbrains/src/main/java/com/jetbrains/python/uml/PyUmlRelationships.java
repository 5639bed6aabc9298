package com.jetbrains.python.uml;

import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.diagram.DiagramRelationshipInfoAdapter;

import java.awt.Shape;

/**
 * The edges of the class diagram: a class to its base, to its metaclass, and to a collections ABC
 * it satisfies without inheriting it.
 */
public interface PyUmlRelationships {
  DiagramRelationshipInfo SUBCLASS = new Relationship("SUBCLASS");
  DiagramRelationshipInfo INSTANCEOF = new Relationship("INSTANCEOF");
  DiagramRelationshipInfo INTERFACE = new Relationship("INTERFACE");

  class Relationship extends DiagramRelationshipInfoAdapter {
    Relationship(String type) {
      super(type);
    }

    @Override
    public Shape getStartArrow() {
      return DELTA;
    }
  }
}
