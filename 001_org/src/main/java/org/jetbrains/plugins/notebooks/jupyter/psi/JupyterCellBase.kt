/*
 * Notebook cell contract that also exposes the cell's Jupyter source.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi

import org.jetbrains.plugins.notebooks.core.api.psi.NotebookCell

interface JupyterCellBase : NotebookCell {
  val source: JupyterSource
}
