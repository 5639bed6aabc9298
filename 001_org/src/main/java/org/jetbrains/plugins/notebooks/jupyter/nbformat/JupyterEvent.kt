package org.jetbrains.plugins.notebooks.jupyter.nbformat

/**
 * A change of a notebook, handed to its [JupyterChangeListener]s.
 */
interface JupyterEvent {
  val notebook: JupyterNotebook
}

data class CellAdded(override val notebook: JupyterNotebook, val cell: JupyterCell, val index: Int) : JupyterEvent

data class CellRemoved(override val notebook: JupyterNotebook, val index: Int) : JupyterEvent
