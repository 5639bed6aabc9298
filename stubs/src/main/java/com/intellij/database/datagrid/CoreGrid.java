// Stand-in for the IDE host: the core of a data grid.
package com.intellij.database.datagrid;

import com.intellij.database.run.ui.DataAccessType;

public interface CoreGrid<Row, Column> {
  GridModel<Row, Column> getDataModel(DataAccessType type);

  String getUnambiguousColumnName(ModelIndex<Column> column);
}
