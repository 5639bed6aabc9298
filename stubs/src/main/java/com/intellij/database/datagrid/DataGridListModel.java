// Stand-in for the IDE host: the list model of a data grid.
package com.intellij.database.datagrid;

public class DataGridListModel extends GridListModelBase<GridRow, GridColumn> {
}
