// Stand-in for the IDE host: a table over a list model, with the columns' renderers.
package com.intellij.ui.table;

import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;

import javax.swing.*;
import javax.swing.table.TableCellRenderer;

public class TableView<Item> extends JBTable {
  public TableView(ListTableModel<Item> model) {
    super(model);
  }

  @SuppressWarnings("unchecked")
  public TableView() {
    this(new ListTableModel<Item>(new ColumnInfo[0], java.util.Collections.emptyList(), 0));
  }

  @SuppressWarnings("unchecked")
  public ListTableModel<Item> getListTableModel() {
    return (ListTableModel<Item>)getModel();
  }

  public Item getSelectedObject() {
    int row = getSelectedRow();
    return row < 0 ? null : getListTableModel().getItem(convertRowIndexToModel(row));
  }

  /** Ends the cell editing in progress, keeping the edited value. */
  public void stopEditing() {
    if (getCellEditor() != null) getCellEditor().stopCellEditing();
  }

  @Override
  public TableCellRenderer getCellRenderer(int row, int column) {
    ColumnInfo<Item, ?> info = getListTableModel().getColumnInfos()[convertColumnIndexToModel(column)];
    TableCellRenderer renderer = info.getRenderer(getListTableModel().getItem(convertRowIndexToModel(row)));
    return renderer != null ? renderer : super.getCellRenderer(row, column);
  }
}
