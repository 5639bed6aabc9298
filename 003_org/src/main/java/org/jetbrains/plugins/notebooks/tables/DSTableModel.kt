/*
 * Swing table model that answers every query by delegating to a DSTableViewer. The viewer is
 * volatile so it can be replaced while the table is showing.
 */
package org.jetbrains.plugins.notebooks.tables

import javax.swing.table.AbstractTableModel
import org.jetbrains.plugins.notebooks.tables.api.DSTableViewer

class DSTableModel(viewer: DSTableViewer) : AbstractTableModel() {
  @Volatile
  var viewer: DSTableViewer = viewer

  override fun getRowCount() = viewer.nRows

  override fun getColumnCount() = viewer.nColumns

  override fun getColumnName(index: Int) = viewer.getColumnName(index)

  override fun getColumnClass(index: Int) = viewer.getColumnType(index).java

  /**
   * Until the cell is loaded, a blank placeholder is shown; fireTableDataChanged is passed to the
   * viewer as the callback.
   */
  override fun getValueAt(row: Int, col: Int): Any =
    if (viewer.ensureLoaded(row, col, ::fireTableDataChanged)) {
      viewer.getValueAt(row, col).toString()
    }
    else {
      " "
    }

  override fun setValueAt(value: Any?, row: Int, col: Int): Nothing =
    throw NotImplementedError("Table is immutable")
}
