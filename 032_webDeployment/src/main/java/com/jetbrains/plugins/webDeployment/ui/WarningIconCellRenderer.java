package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.util.NullableComputable;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import java.awt.Component;

/**
 * A table cell that shows the warning icon, with the warning as its tool tip, while there is a warning.
 */
public class WarningIconCellRenderer extends DefaultTableCellRenderer {
  private final NullableComputable<String> myWarning;

  public WarningIconCellRenderer(NullableComputable<String> warning) {
    myWarning = warning;
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    final JLabel label = (JLabel)super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
    final String warning = myWarning.compute();
    label.setIcon(warning != null ? UiConstants.WARNING_ICON : null);
    label.setToolTipText(warning);
    return label;
  }
}
