// Stand-in for the IDE host (forms runtime): where a component sits in a GridLayoutManager.
package com.intellij.uiDesigner.core;

import java.awt.Dimension;
import java.awt.*;

public class GridConstraints {
  public final int row;
  public final int column;
  public final int rowSpan;
  public final int colSpan;
  public final int anchor;
  public final int fill;
  public final int hSizePolicy;
  public final int vSizePolicy;
  public final Dimension preferredSize;

  public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill, int hSizePolicy, int vSizePolicy,
                         Dimension minimumSize, Dimension preferredSize, Dimension maximumSize) {
    this.row = row;
    this.column = column;
    this.rowSpan = rowSpan;
    this.colSpan = colSpan;
    this.anchor = anchor;
    this.fill = fill;
    this.hSizePolicy = hSizePolicy;
    this.vSizePolicy = vSizePolicy;
    this.preferredSize = preferredSize;
  }
}
