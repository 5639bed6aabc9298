// Stand-in for the IDE host: table helpers.
package com.intellij.ui;

import javax.swing.JTable;

public final class TableUtil {
  private TableUtil() {
  }

  /** Narrows a check box column to its check box. */
  public static void setupCheckboxColumn(JTable table, int columnIndex) {
    table.getColumnModel().getColumn(columnIndex).setMaxWidth(30);
  }
}
