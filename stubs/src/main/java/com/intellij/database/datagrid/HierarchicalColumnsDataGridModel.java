// Stand-in for the IDE host: a data grid model whose columns form a tree of names.
package com.intellij.database.datagrid;

public class HierarchicalColumnsDataGridModel extends GridListModelBase<GridRow, GridColumn> {
  private final DataGridListModel myModel;

  public HierarchicalColumnsDataGridModel(DataGridListModel model) {
    myModel = model;
  }

  public DataGridListModel getModel() { return myModel; }

  public static class ColumnNamesHierarchyNode {
  }
}
