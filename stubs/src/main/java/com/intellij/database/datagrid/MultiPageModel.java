// Stand-in for the IDE host: the page (offset, size, total) a data grid shows.
package com.intellij.database.datagrid;

public interface MultiPageModel<Row, Column> {
  int getPageSize();

  void setPageSize(int pageSize);

  int getTotalRowCount();

  void setTotalRowCount(int count, boolean precise);

  int getPageStart();

  void setPageStart(int start);

  int getPageEnd();

  void setPageEnd(int end);
}
