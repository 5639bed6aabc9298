/*
 * A disposable preview front end that also exposes its Swing component and a scale setter.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import com.intellij.openapi.Disposable
import javax.swing.JComponent

interface JupyterPreviewHtmlPanelView : JupyterPreviewFrontEndApi, Disposable {
  fun setScale(scale: Double)

  fun getComponent(): JComponent
}
