/*
 * Wraps a markdown string as an output key whose diff content is that string unchanged.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.outputs

import org.jetbrains.plugins.notebooks.visualization.outputs.NotebookOutputDataKey

class JupyterMarkDownKey(
  val markdown: String,
) : NotebookOutputDataKey {
  override val contentForDiffing: String get() = markdown
}
