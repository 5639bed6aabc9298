// Stand-in for the IDE host: a table view that reports when a cell's editing stops.
package com.intellij.util.ui;

import com.intellij.ui.table.TableView;

import javax.swing.event.ChangeEvent;

public abstract class ChangesTrackingTableView<T> extends TableView<T> {
  /** A cell's value changed in its editor, before the editing stopped. */
  protected abstract void onCellValueChanged(int row, int column, Object value);

  protected abstract void onEditingStopped();

  @Override
  public void editingStopped(ChangeEvent e) {
    super.editingStopped(e);
    onEditingStopped();
  }
}
