// Stand-in for the IDE host: the model (columns and rows) of a data grid.
package com.intellij.database.datagrid;

public interface GridModel<Row, Column> {
  Column getColumn(ModelIndex<Column> column);

  int getColumnCount();
}
