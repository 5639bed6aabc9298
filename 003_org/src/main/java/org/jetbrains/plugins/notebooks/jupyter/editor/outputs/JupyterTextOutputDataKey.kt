/*
 * Holds the lines of a text output and the execution count that produced it.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.outputs

import org.jetbrains.plugins.notebooks.visualization.outputs.NotebookOutputDataKey

class JupyterTextOutputDataKey(
  val strings: List<String>,
  override val executionCount: Int?,
) : NotebookOutputDataKey, HasExecutionCount {
  /**
   * Lines are joined with single spaces, so ["a", "b"] gives "a b".
   */
  override val contentForDiffing: String
    get() = strings.joinToString(" ")
}
