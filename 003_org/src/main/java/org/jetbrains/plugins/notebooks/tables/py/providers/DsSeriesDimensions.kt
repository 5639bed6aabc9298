package org.jetbrains.plugins.notebooks.tables.py.providers

import org.jetbrains.plugins.notebooks.tables.api.DSDataFrameInfo

/**
 * A Series printed as text ends with its summary line ("Name: x, Length: 5, dtype: int64", or
 * "dtype: int64" alone); that line becomes the dimensions text. Without it the dimensions stay as
 * they are.
 */
internal fun setSeriesDimensions(textTableOutput: String?, tableInfo: DSDataFrameInfo) {
  val summary = textTableOutput?.trimEnd()?.lineSequence()?.lastOrNull()?.trim() ?: return
  if (summary.startsWith("dtype:") || summary.contains(", dtype:")) {
    tableInfo.dim = summary
  }
}
