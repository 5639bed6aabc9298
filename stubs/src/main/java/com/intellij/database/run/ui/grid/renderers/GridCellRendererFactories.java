// Stand-in for the IDE host: the cell renderer factories of a data grid.
package com.intellij.database.run.ui.grid.renderers;

import com.intellij.database.datagrid.DataGrid;

import java.util.List;

public class GridCellRendererFactories {
  private final List<GridCellRendererFactory> myFactories;

  public GridCellRendererFactories(List<? extends GridCellRendererFactory> factories) {
    myFactories = List.copyOf(factories);
  }

  public List<GridCellRendererFactory> getFactories() { return myFactories; }

  public static void set(DataGrid grid, GridCellRendererFactories factories) {
  }
}
