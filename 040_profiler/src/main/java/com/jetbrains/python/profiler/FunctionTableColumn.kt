/*
 * Defines the "Name" column: each row's FunctionStat is passed through unchanged for
 * FunctionCellRenderer to draw, and rows sort by name.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.ui.ColumnInfo

import java.util.Comparator

class FunctionTableColumn: ColumnInfo<FunctionStat, FunctionStat>("Name") {

  override fun valueOf(entry: FunctionStat): FunctionStat  {
    return entry
  }

  override fun getColumnClass(): Class<out String> {
    return String::class.java
  }

  override fun getComparator(): Comparator<FunctionStat>? {
    // Sorting is case-sensitive, because the last argument to StringUtil.compare turns off
    // case-insensitive comparison.
    return nullableComparator<FunctionStat> { o1, o2 -> StringUtil.compare(o1.getName(), o2.getName(), false) }
  }

  override fun getRenderer(item: FunctionStat?): FunctionCellRenderer {
    return FunctionCellRenderer()
  }

}
