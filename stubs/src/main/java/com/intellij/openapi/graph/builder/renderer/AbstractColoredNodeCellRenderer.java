// Stand-in for the IDE host (the graph library): the base of node renderers.
package com.intellij.openapi.graph.builder.renderer;

import com.intellij.openapi.graph.view.NodeCellRenderer;
import com.intellij.openapi.util.ModificationTracker;

import java.awt.*;

public abstract class AbstractColoredNodeCellRenderer implements NodeCellRenderer {
  protected AbstractColoredNodeCellRenderer(ModificationTracker modificationTracker) {
  }

  public int getSelectionBorderWidth() {
    return 1;
  }

  public Color getSelectionColor() {
    return Color.BLUE;
  }
}
