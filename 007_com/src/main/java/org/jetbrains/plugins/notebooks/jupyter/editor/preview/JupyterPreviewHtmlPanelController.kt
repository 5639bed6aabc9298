/*
 * Declares what a notebook preview panel provides to its view: the notebook, the view and the
 * mode, the stylesheet URI and a trust check. It also declares callbacks for console output,
 * opened links, kernel messages, alerts and cell-bound updates.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebook

interface JupyterPreviewHtmlPanelController {
  val notebook: JupyterNotebook
  val view: JupyterPreviewHtmlPanelView
  val mode: JupyterPreviewPanelMode

  fun onUIInitialized()
  fun getCssUri(): String
  fun isNotebookTrusted(): Boolean

  fun printToConsole(highSeverity: Boolean, message: String)
  fun openUrl(url: String)
  fun sendMessageToKernel(commId: String,
                          messageType: String?,
                          data: String,
                          cellId: String?): String?

  fun onAlert(text: String)
  fun windowsBoundChanged(data: Array<CellBounds>)
}
