// Stand-in for the IDE host: lays out components one under another, with a gap between them.
package com.intellij.ide.plugins.newui;

import java.awt.*;

public class VerticalLayout implements LayoutManager2 {
  public static final String FILL_HORIZONTAL = "fill_h";
  private final int myGap;

  public VerticalLayout(int gap) {
    myGap = gap;
  }

  /**
   * Constraints are ignored here, so FILL_HORIZONTAL has no effect and layoutContainer stretches
   * every component to the full width, whereas the IDE's layout widens only the components added
   * with it.
   */
  @Override public void addLayoutComponent(Component comp, Object constraints) { }
  @Override public void addLayoutComponent(String name, Component comp) { }
  @Override public void removeLayoutComponent(Component comp) { }
  @Override public Dimension maximumLayoutSize(Container target) { return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE); }
  @Override public float getLayoutAlignmentX(Container target) { return 0; }
  @Override public float getLayoutAlignmentY(Container target) { return 0; }
  @Override public void invalidateLayout(Container target) { }
  @Override public Dimension minimumLayoutSize(Container parent) { return preferredLayoutSize(parent); }

  @Override
  public Dimension preferredLayoutSize(Container parent) {
    Insets insets = parent.getInsets();
    int width = 0, height = 0;
    for (Component c : parent.getComponents()) {
      Dimension size = c.getPreferredSize();
      width = Math.max(width, size.width);
      height += size.height + (height > 0 ? myGap : 0);
    }
    return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
  }

  @Override
  public void layoutContainer(Container parent) {
    Insets insets = parent.getInsets();
    int y = insets.top;
    int width = parent.getWidth() - insets.left - insets.right;
    for (Component c : parent.getComponents()) {
      int height = c.getPreferredSize().height;
      c.setBounds(insets.left, y, width, height);
      y += height + myGap;
    }
  }
}
