/*
 * Defines a table column that shows each function's own time in milliseconds, sorts rows by that
 * value, and draws it alongside a percentage of the row's base total time.
 */
package com.jetbrains.python.profiler

import com.intellij.util.ui.ColumnInfo
import java.util.Comparator
import javax.swing.table.TableCellRenderer

class OwnTimeColumn : ColumnInfo<FunctionStat, Int>("Own Time (ms)") {

    override fun valueOf(entry: FunctionStat): Int {
        return entry.ownTimeMs
    }

    override fun getColumnClass(): Class<Int> {
        return Int::class.javaPrimitiveType!!
    }

    override fun getComparator(): Comparator<FunctionStat>? {
        return fieldComparator { o: FunctionStat -> o.ownTimeMs }
    }

    override fun getRenderer(item: FunctionStat?): TableCellRenderer {
        // A null row falls back to the default renderer.
        return if (item != null) NumberWithPercentCellRenderer(item.baseTotalTime) else super.getRenderer(item)
    }
}
