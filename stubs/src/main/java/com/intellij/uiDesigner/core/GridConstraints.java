// Stand-in for the forms runtime: where a component sits in a grid layout.
package com.intellij.uiDesigner.core;

import java.awt.*;

public class GridConstraints {
  final int myRow;
  final int myColumn;
  final int myRowSpan;
  final int myColSpan;
  final int myFill;

  public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill, int hSizePolicy, int vSizePolicy,
                         Dimension minimumSize, Dimension preferredSize, Dimension maximumSize) {
    myRow = row;
    myColumn = column;
    myRowSpan = rowSpan;
    myColSpan = colSpan;
    myFill = fill;
  }
}
