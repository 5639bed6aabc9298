// Stand-in for the IDE host (the graph library): shows a graph: a panel that the graph builder fills with the nodes' components (no layout, no drawing of edges).
package com.intellij.openapi.graph.view;

import javax.swing.*;

public class Graph2DView {
  private final Graph2D myGraph;
  private final JPanel myComponent = new JPanel();
  private BackgroundRenderer myBackgroundRenderer;

  public Graph2DView(Graph2D graph) {
    myGraph = graph;
    myComponent.setLayout(new BoxLayout(myComponent, BoxLayout.Y_AXIS));
  }

  public Graph2D getGraph2D() { return myGraph; }
  public JComponent getJComponent() { return myComponent; }
  public BackgroundRenderer getBackgroundRenderer() { return myBackgroundRenderer; }
  public void setBackgroundRenderer(BackgroundRenderer renderer) { myBackgroundRenderer = renderer; }
  public void setFitContentOnResize(boolean fit) { }
  public void fitContent() { }
}
