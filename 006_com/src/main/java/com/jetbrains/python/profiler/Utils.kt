/*
 * Profiler helpers: comparators that accept nulls, locale-aware percent formatting, and parsing of
 * sample names into Sample objects, with customizers as a fallback.
 */
package com.jetbrains.python.profiler

import java.text.NumberFormat

fun <T> nullableComparator(compareFunc: (T?, T?) -> Int): Comparator<T?> {
  // A non-null value ranks above a null one. Two non-null values are compared with compareFunc.
  return Comparator<T?> { o1, o2 ->
    if (o1 != null && o2 != null)
      compareFunc(o1, o2)
    else if (o1 != null)
      1
    else
      -1
  }
}

fun <T, V : Comparable<V>> fieldComparator(getComparableField: (T) -> V): Comparator<T?> {
  return Comparator<T?> { o1, o2 ->
    if (o1 != null && o2 != null)
      getComparableField(o1).compareTo(getComparableField(o2))
    else if (o1 != null)
      1
    else
      -1
  }
}

fun percent(value: Int, total: Int): String {
  // For example, percent(1, 8) divides to 0.125, which formats as "12.5%" in an English locale.
  return formatPercent(value.toDouble() / total)
}

fun formatPercent(percentValue: Double): String {
  val numberFormat = NumberFormat.getPercentInstance()
  // A percent instance shows no fractional digits by default. Raising the minimum to 1 also raises
  // the maximum, so exactly one digit is shown.
  numberFormat.minimumFractionDigits = 1
  val format = numberFormat.format(percentValue)
  return format
}

fun parseVmProfSampleName(name: String): Sample {
  var parts = name.split(":")
  if (parts.count() == 4) {
    val funname = parts[1]
    val funline = parts[2].toInt()
    val filename = parts[3]
    return FunctionSample(funname, funline, filename)
  } else if (parts.count() == 1) {
    val funname = parts[0]
    return FunctionSample(funname, null, null)
  }

  // Other name formats are left to the registered customizers
  for (ppc in PythonProfilerCustomizer.EP_NAME.extensions) {
    val sample = ppc.parseSample(name);
    if (sample != null) {
      return sample
    }
  }

  LOG.warn("Unrecognized node with name '$name'")
  // Fallback: the raw name is kept as the file name so that the node can still be shown.
  return FunctionSample(null, null, name)
}
