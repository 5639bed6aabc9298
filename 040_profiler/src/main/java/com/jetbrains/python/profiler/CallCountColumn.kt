/*
 * A table column that shows each function's call count as an integer and sorts rows by a
 * comparator built from that same count.
 */
package com.jetbrains.python.profiler

import com.intellij.util.ui.ColumnInfo
import java.util.Comparator

class CallCountColumn : ColumnInfo<FunctionStat, Int>("Call Count") {
  override fun valueOf(entry: FunctionStat): Int = entry.callCount

  override fun getColumnClass(): Class<Int> = Int::class.java

  override fun getComparator(): Comparator<FunctionStat>? = fieldComparator { o: FunctionStat -> o.callCount }
}
