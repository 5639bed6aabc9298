// Stand-in for the IDE host: a request made by a data grid.
package com.intellij.database.run.ui;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.GridRequestSource;

public class DataGridRequestPlace implements GridRequestSource.RequestPlace {
  private final DataGrid myGrid;

  public DataGridRequestPlace(DataGrid grid) {
    myGrid = grid;
  }

  public DataGrid getGrid() { return myGrid; }
}
