/*
 * Renders an integer table cell as its number followed, in gray, by the text that percent builds
 * from that number and totalMs.
 */
package com.jetbrains.python.profiler

import com.intellij.ui.ColoredTableCellRenderer
import com.intellij.ui.SimpleTextAttributes

import javax.swing.JTable
import javax.swing.SwingConstants

class NumberWithPercentCellRenderer(val totalMs: Int) : ColoredTableCellRenderer() {

  override fun customizeCellRenderer(table: JTable?, value: Any?, selected: Boolean, hasFocus: Boolean, row: Int, column: Int) {
    // Any other value, null included, appends nothing, so the cell stays blank.
    if (value is Int) {
      append(value.toString())
      val format = percent(value, totalMs)
      append(format, SimpleTextAttributes.GRAY_ATTRIBUTES)
      // Reserve room so the percentage column stays aligned
      appendTextPadding(getFontMetrics(getFont()).stringWidth("100%") + 50, SwingConstants.RIGHT)
    }
  }

}
