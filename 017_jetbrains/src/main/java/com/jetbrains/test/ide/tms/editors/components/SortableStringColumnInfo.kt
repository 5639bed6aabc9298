/*
 * Base class for string-valued table columns. Subclasses map an item to a string, which serves
 * both as the shown value and as the sort key.
 */
package com.jetbrains.test.ide.tms.editors.components

import com.intellij.util.ui.ColumnInfo
import org.jetbrains.annotations.Nls
import java.util.Comparator

abstract class SortableStringColumnInfo<T>(@Nls name: String) : ColumnInfo<T, String?>(name) {

    protected abstract fun getStringValue(stringValue: T): String

    override fun valueOf(item: T): String? {
        return if (item != null) getStringValue(item) else null
    }

    final override fun getComparator(): Comparator<T> {
        // This is plain String.compareTo, so sorting is case-sensitive: "Zeta" sorts before
        // "alpha".
        return Comparator { o1: T, o2: T -> getStringValue(o1).compareTo(getStringValue(o2)) }
    }
}
