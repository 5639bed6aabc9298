/*
 * Pairs a notebook cell with its index and a flag marking the last cell.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell

data class IndexedCell(val cellIndex: Int, val cell: JupyterCell, val isLast: Boolean = false)
