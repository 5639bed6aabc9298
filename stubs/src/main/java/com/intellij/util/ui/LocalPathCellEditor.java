// Stand-in for the IDE host: a table cell editor for a local path (a text field; no file chooser opens here).
package com.intellij.util.ui;

import javax.swing.JTable;
import javax.swing.JTextField;
import java.awt.Component;

public class LocalPathCellEditor extends AbstractTableCellEditor {
  private final JTextField myField = new JTextField();

  public LocalPathCellEditor(String title) {
  }

  @Override
  public Object getCellEditorValue() {
    return myField.getText();
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    myField.setText((String)value);
    return myField;
  }
}
