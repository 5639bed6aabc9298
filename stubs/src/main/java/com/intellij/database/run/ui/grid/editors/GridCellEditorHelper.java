// Stand-in for the IDE host: how a data grid edits cells.
package com.intellij.database.run.ui.grid.editors;

import com.intellij.database.datagrid.DataGrid;

public interface GridCellEditorHelper {
  static void set(DataGrid grid, GridCellEditorHelper helper) {
  }
}
