// Stand-in for the IDE host: a column of a table over a list of items.
package com.intellij.util.ui;

import javax.swing.table.TableCellRenderer;
import java.util.Comparator;

public abstract class ColumnInfo<Item, Aspect> {
  private final String myName;

  public ColumnInfo(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public abstract Aspect valueOf(Item item);

  public Class<?> getColumnClass() {
    return String.class;
  }

  public Comparator<Item> getComparator() {
    return null;
  }

  public TableCellRenderer getRenderer(Item item) {
    return null;
  }

  public javax.swing.table.TableCellEditor getEditor(Item item) {
    return null;
  }

  public boolean isCellEditable(Item item) {
    return false;
  }

  public void setValue(Item item, Aspect value) {
  }

  /** The column's width in the table, or -1 to let the table decide. */
  public int getWidth(javax.swing.JTable table) {
    return -1;
  }

  @Override
  public String toString() {
    return getName();
  }
}
