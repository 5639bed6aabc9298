/*
 * Builds comparators for the profiler's sortable values, where a null sorts before any non-null
 * value, and formats a value as a percentage of a total.
 */
package com.jetbrains.python.profiler

import java.text.NumberFormat
import java.util.Comparator

fun <T> nullableComparator(compareFunc: (T, T) -> Int): Comparator<T> {
    return object : Comparator<T> {
        override fun compare(o1: T?, o2: T?): Int {
            // A null compared with a non-null value gives -1, and the reverse gives 1.
            return if (o1 != null && o2 != null) compareFunc(o1, o2) else if (o1 != null) 1 else -1
        }
    }
}

fun <T, V : Comparable<V>> fieldComparator(getComparableField: (T) -> V): Comparator<T> {
    return object : Comparator<T> {
        override fun compare(o1: T?, o2: T?): Int {
            return if (o1 != null && o2 != null) getComparableField(o1).compareTo(getComparableField(o2))
            else if (o1 != null) 1 else -1
        }
    }
}

// returns percent of value in total, formatted to string
fun percent(value: Int, total: Int): String {
    // The pattern and percent sign come from the default locale, and at least one fraction digit
    // is shown, so percent(1, 4) gives "25.0%" in an English locale. The division is done on
    // doubles, so a zero total does not throw.
    val format = NumberFormat.getPercentInstance()
    format.minimumFractionDigits = 1
    return format.format(value.toDouble() / total.toDouble())
}
