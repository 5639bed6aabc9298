// Stand-in for the IDE host: a table over a ListWrappingTableModel.
package com.intellij.codeInspection.ui;

import javax.swing.JTable;

public class ListTable extends JTable {
  public ListTable(ListWrappingTableModel model) {
    super(model);
  }
}
