// Stand-in for the IDE host (the graph library): a graph with selection.
package com.intellij.openapi.graph.view;

import com.intellij.openapi.graph.base.DataProvider;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Graph;
import com.intellij.openapi.graph.base.Node;

import java.util.*;

public class Graph2D implements Graph {
  private final List<Node> myNodes = new ArrayList<>();
  private final List<Edge> myEdges = new ArrayList<>();
  private final Set<Node> mySelected = new HashSet<>();
  private final Map<Object, DataProvider> myDataProviders = new HashMap<>();

  @Override
  public Node createNode() {
    Node node = new Node();
    myNodes.add(node);
    return node;
  }

  @Override
  public Edge createEdge(Node source, Node target) {
    Edge edge = new Edge(source, target);
    myEdges.add(edge);
    return edge;
  }

  public List<Node> getNodes() { return myNodes; }
  public List<Edge> getEdges() { return myEdges; }

  public void addDataProvider(Object key, DataProvider provider) {
    myDataProviders.put(key, provider);
  }

  public DataProvider getDataProvider(Object key) {
    return myDataProviders.get(key);
  }

  /**
   * This stub has no bends, so only the node selection changes; in the graph library the call sets
   * the bends' selection too.
   */
  public void selectAllNodesAndBends(boolean select) {
    if (select) mySelected.addAll(myNodes);
    else mySelected.clear();
  }

  public void setSelected(Node node, boolean selected) {
    if (selected) mySelected.add(node);
    else mySelected.remove(node);
  }

  public boolean isSelected(Node node) {
    return mySelected.contains(node);
  }
}
