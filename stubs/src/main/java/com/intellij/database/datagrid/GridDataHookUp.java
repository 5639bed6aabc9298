// Stand-in for the IDE host: what a data grid reads its data, page, sorting and loader from.
package com.intellij.database.datagrid;

import com.intellij.openapi.project.Project;

public interface GridDataHookUp<Row, Column> {
  Project getProject();

  GridModel<Row, Column> getDataModel();

  MultiPageModel<Row, Column> getPageModel();

  GridSortingModel<Row, Column> getSortingModel();
}
