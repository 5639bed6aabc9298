/*
 * Identifies an image output by its data string, format and optional execution count.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.outputs

import org.jetbrains.plugins.notebooks.visualization.outputs.NotebookOutputDataKey

data class JupyterImageOutputDataKey(
  val data: String,
  val imageFormat: JupyterOutputImageFormats,
  override val executionCount: Int?,
) : NotebookOutputDataKey, HasExecutionCount {
  /**
   * Diffing sees only the data string, not the format or execution count.
   */
  override val contentForDiffing: String get() = data
}
