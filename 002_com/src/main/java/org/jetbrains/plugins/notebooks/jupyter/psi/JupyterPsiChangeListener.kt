/*
 * Finds a cell's position among its parent's JupyterCell children, or -1 if it is absent.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi

val JupyterCell.cellIndex get() = parent.children.asSequence().filterIsInstance<JupyterCell>().indexOf(this)
