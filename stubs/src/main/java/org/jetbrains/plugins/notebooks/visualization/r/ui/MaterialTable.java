// Stand-in for the IDE host: the notebook visualization module's table of cell outputs (a plain platform table here).
package org.jetbrains.plugins.notebooks.visualization.r.ui;

import com.intellij.ui.table.JBTable;

public class MaterialTable extends JBTable {
  private int myMaxItemsForSizeCalculation;

  public MaterialTable() {
  }

  /** How many rows the column widths are measured on. */
  public void setMaxItemsForSizeCalculation(int maxItems) {
    myMaxItemsForSizeCalculation = maxItems;
  }

  /** The row under the mouse (no rollover is tracked here). */
  public boolean isRollOverRowIndex(int row) {
    return false;
  }
}
