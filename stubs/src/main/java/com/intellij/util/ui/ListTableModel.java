// Stand-in for the IDE host: a table model over a list of items, sorted by one column.
package com.intellij.util.ui;

import javax.swing.*;
import javax.swing.table.AbstractTableModel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListTableModel<Item> extends AbstractTableModel {
  private final ColumnInfo<Item, ?>[] myColumns;
  private final List<Item> myItems;

  public ListTableModel(ColumnInfo<Item, ?>[] columns, List<Item> items, int selectedColumn, SortOrder order) {
    myColumns = columns;
    myItems = new ArrayList<>(items);
    // This stub sorts its own copy of the items once, here, while in the platform the table's row
    // sorter orders the rows and the model keeps the list's order.
    Comparator<Item> comparator = selectedColumn >= 0 && selectedColumn < columns.length ? columns[selectedColumn].getComparator() : null;
    if (comparator != null && order != SortOrder.UNSORTED) {
      myItems.sort(order == SortOrder.DESCENDING ? Collections.reverseOrder(comparator) : comparator);
    }
  }

  @SafeVarargs
  public ListTableModel(ColumnInfo<Item, ?>... columns) {
    this(columns, new ArrayList<>(), -1, SortOrder.UNSORTED);
  }

  public void addRow(Item item) {
    myItems.add(item);
    fireTableRowsInserted(myItems.size() - 1, myItems.size() - 1);
  }

  public void addRows(java.util.Collection<? extends Item> items) {
    if (items.isEmpty()) return;
    int first = myItems.size();
    myItems.addAll(items);
    fireTableRowsInserted(first, myItems.size() - 1);
  }

  public void removeRow(int row) {
    myItems.remove(row);
    fireTableRowsDeleted(row, row);
  }

  private boolean mySortable;

  public boolean isSortable() { return mySortable; }

  public void setSortable(boolean sortable) { mySortable = sortable; }

  @Override
  public boolean isCellEditable(int row, int column) {
    return myColumns[column].isCellEditable(myItems.get(row));
  }

  @Override
  @SuppressWarnings("unchecked")
  public void setValueAt(Object value, int row, int column) {
    ((ColumnInfo<Item, Object>)myColumns[column]).setValue(myItems.get(row), value);
    fireTableCellUpdated(row, column);
  }

  public ListTableModel(ColumnInfo<Item, ?>[] columns, List<Item> items, int selectedColumn) {
    this(columns, items, selectedColumn, SortOrder.ASCENDING);
  }

  public ColumnInfo<Item, ?>[] getColumnInfos() { return myColumns; }
  public List<Item> getItems() { return Collections.unmodifiableList(myItems); }
  public Item getItem(int row) { return myItems.get(row); }
  @Override public int getRowCount() { return myItems.size(); }
  @Override public int getColumnCount() { return myColumns.length; }
  @Override public String getColumnName(int column) { return myColumns[column].getName(); }
  @Override public Class<?> getColumnClass(int column) { return myColumns[column].getColumnClass(); }
  @Override public Object getValueAt(int row, int column) { return myColumns[column].valueOf(myItems.get(row)); }
}
