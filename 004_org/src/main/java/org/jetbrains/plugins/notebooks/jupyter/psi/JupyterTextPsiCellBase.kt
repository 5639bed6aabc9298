package org.jetbrains.plugins.notebooks.jupyter.psi

/**
 * A cell of the notebook's cell text that has a marker line and a source (every cell but the stem cell); this line
 * names it as the gutter marks do.
 */
typealias JupyterTextPsiCellBase = JupyterCell
