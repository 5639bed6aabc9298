/*
 * Describes a disposable preview view that has a Swing component and a scale, set either directly
 * or from a font size in pixels.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import com.intellij.openapi.Disposable
import javax.swing.JComponent

interface JupyterPreviewHtmlPanelView: JupyterPreviewFrontEndApi, Disposable {
  var scale: Double
  fun setScaleAccordingToFontSize(fontInPixels: Double): Unit
  val component: JComponent
}
