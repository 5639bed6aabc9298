// Stand-in for the IDE host: a cell renderer factory of a data grid.
package com.intellij.database.run.ui.grid.renderers;

import com.intellij.database.datagrid.DataGrid;

public class CollapsedCellRendererFactory implements GridCellRendererFactory {
  private final DataGrid myGrid;

  public CollapsedCellRendererFactory(DataGrid grid) {
    myGrid = grid;
  }
}
