// Stand-in for the IDE host (the diagrams plug-in): the categories of a node's content.
package com.intellij.diagram;

public interface DiagramNodeContentManager {
  DiagramNodeContentManager NO_CATEGORIES = new DiagramNodeContentManager() { };

  default DiagramCategory[] getContentCategories() {
    return new DiagramCategory[0];
  }

  default boolean isInCategory(Object element, DiagramCategory category, com.intellij.diagram.presentation.DiagramState presentation) {
    return false;
  }
}
