// Stand-in for the IDE host (the graph library): how a graph builder shows its nodes.
package com.intellij.openapi.graph.builder;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.graph.view.NodeRealizer;

public abstract class GraphPresentationModel<N, E> {
  public abstract NodeRealizer getNodeRealizer(N node);

  public String getNodeTooltip(N node) {
    return null;
  }

  public ActionGroup getNodeActionGroup(N node) {
    return null;
  }
}
