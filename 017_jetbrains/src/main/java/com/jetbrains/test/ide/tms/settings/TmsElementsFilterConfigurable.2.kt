package com.jetbrains.test.ide.tms.settings

import com.intellij.ui.table.JBTable

private fun JBTable.selectLastRow() {
  if (0 < model.rowCount) {
    // Commit any cell edit in progress before the selection moves.
    if (isEditing) cellEditor.stopCellEditing()

    val lastRowIndex = model.rowCount - 1
    setRowSelectionInterval(lastRowIndex, lastRowIndex)
  }
}
