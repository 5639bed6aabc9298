package org.jetbrains.plugins.notebooks.jupyter.psi

/**
 * A notebook cell in the PSI tree of the notebook's cell text; this line names the PSI cell JupyterPsiCell where the
 * model's cell (nbformat.JupyterCell) is in scope.
 */
typealias JupyterPsiCell = JupyterCell
