// Stand-in for the IDE host: a one-column table over a list of strings.
package com.intellij.codeInspection.ui;

import javax.swing.table.AbstractTableModel;
import java.util.List;

public class ListWrappingTableModel extends AbstractTableModel {
  private final List<String> myList;
  private final String myColumnName;

  public ListWrappingTableModel(List<String> list, String columnName) {
    myList = list;
    myColumnName = columnName;
  }

  @Override public int getRowCount() { return myList.size(); }
  @Override public int getColumnCount() { return 1; }
  @Override public String getColumnName(int column) { return myColumnName; }
  @Override public Object getValueAt(int row, int column) { return myList.get(row); }
  @Override public boolean isCellEditable(int row, int column) { return true; }

  @Override
  public void setValueAt(Object value, int row, int column) {
    myList.set(row, String.valueOf(value));
    fireTableCellUpdated(row, column);
  }

  public void addRow() {
    myList.add("");
    fireTableRowsInserted(myList.size() - 1, myList.size() - 1);
  }

  public void removeRow(int index) {
    myList.remove(index);
    fireTableRowsDeleted(index, index);
  }
}
