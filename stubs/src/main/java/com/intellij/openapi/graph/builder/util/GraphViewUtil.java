// Stand-in for the IDE host (the graph library): graph view helpers.
package com.intellij.openapi.graph.builder.util;

import com.intellij.openapi.graph.view.NodeCellRenderer;
import com.intellij.openapi.graph.view.NodeRealizer;

public final class GraphViewUtil {
  public static NodeRealizer createNodeRealizer(String name, NodeCellRenderer renderer) {
    return new NodeRealizer(renderer);
  }

  public static boolean isPrintMode() {
    return false;
  }
}
