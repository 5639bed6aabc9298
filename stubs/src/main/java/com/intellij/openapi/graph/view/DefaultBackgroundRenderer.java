// Stand-in for the IDE host (the graph library): paints a graph view's background in one colour.
package com.intellij.openapi.graph.view;

import java.awt.*;

public class DefaultBackgroundRenderer implements BackgroundRenderer {
  private Color myColor;

  public Color getColor() { return myColor; }
  public void setColor(Color color) { myColor = color; }
}
