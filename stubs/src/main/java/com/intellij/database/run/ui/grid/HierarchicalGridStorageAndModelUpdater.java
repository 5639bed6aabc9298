// Stand-in for the IDE host: puts columns (with their name tree) and rows into a hierarchical data grid model.
package com.intellij.database.run.ui.grid;

import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridListModelBase;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.HierarchicalColumnsDataGridModel;

import java.util.List;

public class HierarchicalGridStorageAndModelUpdater extends GridStorageAndModelUpdater {
  public HierarchicalGridStorageAndModelUpdater(GridListModelBase<GridRow, GridColumn> model, GridMutationModel mutationModel, Object storage) {
    super(model, mutationModel, storage);
  }

  public void setColumns(List<? extends GridColumn> columns, HierarchicalColumnsDataGridModel.ColumnNamesHierarchyNode root) {
    setColumns(columns);
  }
}
