package org.jetbrains.plugins.notebooks.jupyter.psi

/**
 * A notebook cell in the PSI tree of the notebook's cell text; this line names the PSI cell JupyterPsiCell where the
 * model's cell (nbformat.JupyterCell) is in scope.
 */
typealias JupyterPsiCell = JupyterCell

/**
 * The stem cell (the text before the first cell marker) under the name the notebook actions use.
 */
typealias JupyterStemPsiCell = JupyterStemCell
