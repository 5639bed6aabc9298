// Stand-in for the IDE host: the platform's table, with a text shown while it is empty.
package com.intellij.ui.table;

import com.intellij.util.ui.StatusText;

import javax.swing.*;
import javax.swing.table.TableModel;

public class JBTable extends JTable {
  private final StatusText myEmptyText = new StatusText();

  public JBTable() {
  }

  public JBTable(TableModel model) {
    super(model);
  }

  public void setEnableAntialiasing(boolean flag) {
  }

  public StatusText getEmptyText() {
    return myEmptyText;
  }
}
