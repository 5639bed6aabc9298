// Stand-in for the IDE host (the graph library): a presentation model that knows its builder.
package com.intellij.openapi.graph.builder.components;

import com.intellij.openapi.graph.base.Graph;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.GraphPresentationModel;

public abstract class BasicGraphPresentationModel<N, E> extends GraphPresentationModel<N, E> {
  private GraphBuilder<N, E> myGraphBuilder;

  protected BasicGraphPresentationModel(Graph graph) {
  }

  public GraphBuilder<N, E> getGraphBuilder() { return myGraphBuilder; }
  @SuppressWarnings("unchecked")
  public void setGraphBuilder(GraphBuilder builder) { myGraphBuilder = builder; }
}
