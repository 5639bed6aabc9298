/*
 * Single-method callback that receives JupyterEvent notifications.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

interface JupyterChangeListener {
  fun onEvent(event: JupyterEvent)
}
