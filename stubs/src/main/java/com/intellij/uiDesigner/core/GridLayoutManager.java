// Stand-in for the IDE host (forms runtime): a grid layout (laid out by GridBagLayout).
package com.intellij.uiDesigner.core;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.*;

public class GridLayoutManager extends GridBagLayout {
  private static final int FILL_HORIZONTAL = 1;
  private static final int FILL_VERTICAL = 2;
  private static final int WANT_GROW = 4;

  /**
   * All arguments are ignored in this stub, so margin, gaps and same-size flags change nothing,
   * unlike the forms runtime, which lays the grid out with them.
   */
  public GridLayoutManager(int rowCount, int columnCount, Insets margin, int hGap, int vGap, boolean sameSizeHorizontally, boolean sameSizeVertically) {
  }

  public GridLayoutManager(int rowCount, int columnCount, Insets margin, int hGap, int vGap) {
    this(rowCount, columnCount, margin, hGap, vGap, false, false);
  }

  @Override
  public void addLayoutComponent(Component comp, Object constraints) {
    if (!(constraints instanceof GridConstraints)) {
      super.addLayoutComponent(comp, constraints);
      return;
    }
    GridConstraints grid = (GridConstraints)constraints;
    GridBagConstraints bag = new GridBagConstraints();
    bag.gridy = grid.row;
    bag.gridx = grid.column;
    bag.gridheight = grid.rowSpan;
    bag.gridwidth = grid.colSpan;
    bag.fill = (grid.fill & FILL_HORIZONTAL) != 0 && (grid.fill & FILL_VERTICAL) != 0 ? GridBagConstraints.BOTH
               : (grid.fill & FILL_HORIZONTAL) != 0 ? GridBagConstraints.HORIZONTAL
               : (grid.fill & FILL_VERTICAL) != 0 ? GridBagConstraints.VERTICAL : GridBagConstraints.NONE;
    bag.anchor = GridBagConstraints.WEST;
    bag.weightx = (grid.hSizePolicy & WANT_GROW) != 0 ? 1 : 0;
    bag.weighty = (grid.vSizePolicy & WANT_GROW) != 0 ? 1 : 0;
    super.addLayoutComponent(comp, bag);
  }
}
