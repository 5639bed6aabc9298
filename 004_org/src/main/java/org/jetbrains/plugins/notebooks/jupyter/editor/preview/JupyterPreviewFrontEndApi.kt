/*
 * Joins the kernel-message and single-cell contracts with the notebook-change, settings and scroll
 * notifications a preview front end receives.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import org.jetbrains.plugins.notebooks.jupyter.JupyterFrontEndForKernelApi
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterEvent
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings

interface JupyterPreviewFrontEndApi : JupyterFrontEndForKernelApi, JupyterOneCellViewApi {
  fun onNotebookChanged(event: JupyterEvent)

  fun onSettingsChanged(settings: JupyterSettings)

  fun scrollPreview(cellIndex: Int, cellDistanceFromTheTop: Int)
}
