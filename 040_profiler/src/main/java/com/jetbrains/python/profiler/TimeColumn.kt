/*
 * Defines a table column that shows each FunctionStat's totalTimeMs and sorts rows by that value.
 */
package com.jetbrains.python.profiler

import com.intellij.util.ui.ColumnInfo

import java.util.Comparator

import javax.swing.table.TableCellRenderer

class TimeColumn : ColumnInfo<FunctionStat, Int>("Time (ms)") {
    override fun valueOf(entry: FunctionStat) = entry.totalTimeMs

    override fun getColumnClass() = Int::class.java

    override fun getComparator(): Comparator<FunctionStat>? {
        return fieldComparator { o: FunctionStat -> o.totalTimeMs }
    }

    /**
     * Non-null rows get a NumberWithPercentCellRenderer built from that row's baseTotalTime, and a
     * null row uses the inherited renderer.
     */
    override fun getRenderer(item: FunctionStat?): TableCellRenderer = if (item != null) NumberWithPercentCellRenderer(item.baseTotalTime)
    else super.getRenderer(item)
}
