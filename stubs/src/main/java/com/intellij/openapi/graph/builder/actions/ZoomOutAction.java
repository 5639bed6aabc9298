// Stand-in for the IDE host (the graph library): a zoom action of a graph view.
package com.intellij.openapi.graph.builder.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.graph.view.Graph2D;

public class ZoomOutAction extends AnAction {
  public ZoomOutAction(Graph2D graph) {
    super("ZoomOutAction");
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
