// Stand-in for the IDE host (the diagrams plug-in): the categories of a node's content.
package com.intellij.diagram;

public interface DiagramNodeContentManager {
  DiagramNodeContentManager NO_CATEGORIES = new DiagramNodeContentManager() { };
}
