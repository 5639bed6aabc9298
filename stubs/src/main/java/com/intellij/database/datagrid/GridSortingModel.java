// Stand-in for the IDE host: the sorting a data grid asks for and the sorting applied.
package com.intellij.database.datagrid;

import java.util.List;

public interface GridSortingModel<Row, Column> {
  List<RowSortOrder<ModelIndex<Column>>> getAppliedOrdering();

  void apply();
}
