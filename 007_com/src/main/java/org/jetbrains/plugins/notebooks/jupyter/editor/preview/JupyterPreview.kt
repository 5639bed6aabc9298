/*
 * Contract for a disposable preview that talks to the web frontend and exposes its Swing component
 * and font scale.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import com.intellij.openapi.Disposable
import org.jetbrains.plugins.notebooks.jupyter.JupyterWebFrontendApi
import javax.swing.JComponent

interface JupyterPreview : Disposable, JupyterWebFrontendApi {

  val jComponent: JComponent

  var scale: Double
}
