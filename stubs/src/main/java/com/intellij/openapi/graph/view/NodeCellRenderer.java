// Stand-in for the IDE host (the graph library): makes the component that shows a node.
package com.intellij.openapi.graph.view;

import javax.swing.*;

public interface NodeCellRenderer {
  JComponent getRendererComponent(Graph2DView view, NodeRealizer realizer, Object object, boolean selected);
}
