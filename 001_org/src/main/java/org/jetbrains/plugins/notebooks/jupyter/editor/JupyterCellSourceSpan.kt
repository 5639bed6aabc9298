/*
 * Pads a cell's source with blank lines before and after it, as many as the sourceCodeLineSpan
 * setting gives; shouldHaveExtraLines says which cells get it.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings

/**
 * Raw cells never get padding, and a span of zero or less turns it off.
 */
fun shouldHaveExtraLines(cellType: JupyterCellType) = cellType != JupyterCellType.RAW && JupyterSettings.getInstance().sourceCodeLineSpan > 0

fun addExtraLines(source: CharSequence): String {
  // With a span of 2, "x" becomes "\n\nx\n\n".
  val lines = "\n".repeat(JupyterSettings.getInstance().sourceCodeLineSpan)
  return "$lines$source$lines"
}
