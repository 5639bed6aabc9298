/*
 * Renders a FunctionStat cell as its presentable name with its file as tooltip; other values
 * render nothing.
 */
package com.jetbrains.python.profiler

import com.intellij.ui.ColoredTableCellRenderer
import javax.swing.JTable

class FunctionCellRenderer : ColoredTableCellRenderer() {
  override fun customizeCellRenderer(table: JTable?, value: Any?, selected: Boolean, hasFocus: Boolean, row: Int, column: Int) {
    if (value is FunctionStat) {
      append(functionPresentableName(value.name, value.file))
      toolTipText = value.file
    }
  }
}
