// Stand-in for the IDE host: takes a data grid's columns and rows.
package com.intellij.database.datagrid;

public interface DataConsumer {
  default void setColumns(GridDataRequest.Context context, int subQueryIndex, GridColumn[] columns, int firstRowNum) {
  }

  default void addRows(GridDataRequest.Context context, java.util.List<? extends GridRow> rows) {
  }

  default void afterLastRowAdded(GridDataRequest.Context context, int total) {
  }

  final class Row implements GridRow {
    private final int myRowNum;
    private final Object[] myValues;

    private Row(int rowNum, Object[] values) {
      myRowNum = rowNum;
      myValues = values;
    }

    public static Row create(int rowNum, Object[] values) {
      return new Row(rowNum, values);
    }

    public int getRowNum() { return myRowNum; }

    @Override
    public Object getValue(int columnNum) {
      return columnNum >= 0 && columnNum < myValues.length ? myValues[columnNum] : null;
    }
  }
}
