/*
 * Callbacks the preview panel uses to get notebook data, trust, mode, scale and CSS from its
 * owner, and to report UI setup, console output, URLs, alerts and kernel messages.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebook

interface JupyterPreviewHtmlPanelController {
  fun isNotebookTrusted(): Boolean

  val mode: JupyterPreviewPanelMode

  fun getNotebook(): JupyterNotebook

  val scale: Double

  fun onUIInitialized()

  fun getCssUri(): String

  fun printToConsole(highSeverity: Boolean, message: String)

  fun openUrl(url: String)

  fun sendMessageToKernel(
    commId: String,
    messageType: String?,
    data: String,
    cellId: String?,
  ): String?

  fun onAlert(text: String)
}
