// Stand-in for the IDE host: a table cell shown with an icon beside its text.
package com.intellij.util.ui.table;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import java.awt.Component;

public abstract class IconTableCellRenderer<T> extends DefaultTableCellRenderer {
  protected abstract Icon getIcon(T value, JTable table, int row);

  @Override
  @SuppressWarnings("unchecked")
  public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column) {
    super.getTableCellRendererComponent(table, value, selected, focus, row, column);
    setIcon(value == null ? null : getIcon((T)value, table, row));
    return this;
  }
}
