// Stand-in for the IDE host: the notebook visualization module's key of one cell output (what its component shows).
package org.jetbrains.plugins.notebooks.visualization.outputs

interface NotebookOutputDataKey {
  val contentForDiffing: Any
}
