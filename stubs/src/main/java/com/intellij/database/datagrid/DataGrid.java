// Stand-in for the IDE host: a data grid (the Database plug-in's table view).
package com.intellij.database.datagrid;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;

import java.util.function.Function;

public interface DataGrid extends CoreGrid<GridRow, GridColumn>, Disposable {
  Project getProject();

  GridPanel getPanel();

  DataGridAppearance getAppearance();

  GridDataHookUp<GridRow, GridColumn> getDataHookup();

  boolean isReady();

  boolean isEmpty();

  void setObjectFormatterProvider(Function<DataGrid, Object> provider);
}
