// Stand-in for the IDE host: puts columns and rows into a data grid's model.
package com.intellij.database.run.ui.grid;

import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;

import java.util.List;

public interface GridModelUpdater {
  void setColumns(List<? extends GridColumn> columns);

  void addRows(List<? extends GridRow> rows);

  void removeRows();
}
