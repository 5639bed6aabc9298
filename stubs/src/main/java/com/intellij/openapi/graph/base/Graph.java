// Stand-in for the IDE host (the graph library): a graph.
package com.intellij.openapi.graph.base;

public interface Graph {
  Node createNode();

  Edge createEdge(Node source, Node target);
}
