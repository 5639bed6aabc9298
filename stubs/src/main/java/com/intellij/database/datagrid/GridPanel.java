// Stand-in for the IDE host: the Swing panel a data grid shows in.
package com.intellij.database.datagrid;

import javax.swing.JComponent;

public interface GridPanel {
  JComponent getComponent();
}
