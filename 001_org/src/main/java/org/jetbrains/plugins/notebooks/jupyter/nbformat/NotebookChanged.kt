/*
 * An event that carries a notebook; as a data class, it is compared by that notebook.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

data class NotebookChanged(override val notebook: JupyterNotebook) : JupyterEvent
