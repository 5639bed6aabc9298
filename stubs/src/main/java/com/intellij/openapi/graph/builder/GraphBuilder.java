// Stand-in for the IDE host (the graph library): builds a graph and its view from a data model.
package com.intellij.openapi.graph.builder;

import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;

public interface GraphBuilder<N, E> {
  Graph2D getGraph();

  Graph2DView getView();

  GraphDataModel<N, E> getGraphDataModel();

  N getNodeObject(Node node);

  Node getNode(N nodeObject);
}
