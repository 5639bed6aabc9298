package org.jetbrains.plugins.notebooks.jupyter.editor.outputs

/**
 * An output key that knows the execution count of the cell run that made it (null when the output has none).
 */
interface HasExecutionCount {
  val executionCount: Int?
}
