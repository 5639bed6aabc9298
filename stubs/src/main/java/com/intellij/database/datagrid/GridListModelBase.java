// Stand-in for the IDE host: a data grid model kept in lists.
package com.intellij.database.datagrid;

import java.util.ArrayList;
import java.util.List;

public abstract class GridListModelBase<Row, Column> implements GridModel<Row, Column> {
  protected final List<Column> myColumns = new ArrayList<>();
  protected final List<Row> myRows = new ArrayList<>();

  public void setColumns(List<? extends Column> columns) {
    myColumns.clear();
    myColumns.addAll(columns);
  }

  public void addRows(List<? extends Row> rows) {
    myRows.addAll(rows);
  }

  public void clearRows() {
    myRows.clear();
  }

  public List<Row> getRows() { return myRows; }

  public List<Column> getColumns() { return myColumns; }

  @Override
  public Column getColumn(ModelIndex<Column> column) {
    int i = column.asInteger();
    return i >= 0 && i < myColumns.size() ? myColumns.get(i) : null;
  }

  @Override
  public int getColumnCount() { return myColumns.size(); }
}
