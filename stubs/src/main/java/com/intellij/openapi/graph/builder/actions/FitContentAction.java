// Stand-in for the IDE host (the graph library): a zoom action of a graph view.
package com.intellij.openapi.graph.builder.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.graph.view.Graph2D;

public class FitContentAction extends AnAction {
  public FitContentAction(Graph2D graph) {
    super("FitContentAction");
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
