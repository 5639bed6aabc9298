// Stand-in for the IDE host: a data grid's page model kept in fields.
package com.intellij.database.datagrid;

public class MultiPageModelImpl<Row, Column> implements MultiPageModel<Row, Column> {
  private int myPageSize = 10;
  private int myTotalRowCount;
  private int myPageStart = 1;
  private int myPageEnd;

  @Override
  public int getPageSize() { return myPageSize; }

  @Override
  public void setPageSize(int pageSize) { myPageSize = pageSize; }

  @Override
  public int getTotalRowCount() { return myTotalRowCount; }

  @Override
  public void setTotalRowCount(int count, boolean precise) { myTotalRowCount = count; }

  @Override
  public int getPageStart() { return myPageStart; }

  @Override
  public void setPageStart(int start) { myPageStart = start; }

  @Override
  public int getPageEnd() { return myPageEnd; }

  @Override
  public void setPageEnd(int end) { myPageEnd = end; }
}
