// Stand-in for the IDE host (the graph library): how a node is shown.
package com.intellij.openapi.graph.view;

import com.intellij.openapi.graph.base.Node;

public class NodeRealizer {
  private final NodeCellRenderer myRenderer;
  private Node myNode;

  public NodeRealizer(NodeCellRenderer renderer) {
    myRenderer = renderer;
  }

  public NodeCellRenderer getRenderer() { return myRenderer; }
  public Node getNode() { return myNode; }
  public void setNode(Node node) { myNode = node; }
}
