package org.jetbrains.plugins.notebooks.jupyter.psi.impl

/**
 * The PSI cell's implementation under the name the notebook actions use (see JupyterPsiCell).
 */
typealias JupyterPsiCellImpl = JupyterCellImpl
