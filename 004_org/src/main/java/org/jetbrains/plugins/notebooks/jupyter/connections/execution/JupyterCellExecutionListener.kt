package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell

/**
 * Told by JupyterCellExecutionManager when a cell's execution starts and when it finishes.
 */
interface JupyterCellExecutionListener {
  fun executionStarted(cell: JupyterPsiCell)

  fun executionFinished(cell: JupyterPsiCell)
}
