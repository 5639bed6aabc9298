// Stand-in for the IDE host (the graph library): the nodes and edges a graph builder shows.
package com.intellij.openapi.graph.builder;

import java.util.Collection;

public abstract class GraphDataModel<N, E> {
  public abstract Collection<N> getNodes();

  public abstract Collection<E> getEdges();

  public abstract N getSourceNode(E edge);

  public abstract N getTargetNode(E edge);

  public abstract String getNodeName(N node);
}
