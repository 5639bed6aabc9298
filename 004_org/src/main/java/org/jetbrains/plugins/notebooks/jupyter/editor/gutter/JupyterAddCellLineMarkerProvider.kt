/*
 * Places an add icon in the gutter after the last text cell of a Jupyter notebook's PSI tree. The
 * outer provider holds no logic itself: both of its entry points fetch the application-level
 * Service and forward to it. A different Service registration can therefore replace the behaviour,
 * while DefaultImpl supplies the standard one.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.gutter

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.icons.AllIcons
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.util.Function
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterTextPsiCellBase

class JupyterAddCellLineMarkerProvider : LineMarkerProvider {

  interface Service : LineMarkerProvider

  class DefaultImpl : Service {
    override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
      // A cell counts as last when it has no next sibling. The marker anchors on the first child
      // of the cell's source, or on the source itself when it has no children.
      return if (element is JupyterTextPsiCellBase && element.nextSibling == null) {
        createLastLineMarker(element.source.firstChild ?: element.source)
      }
      else null
    }

    /**
     * The tooltip function returns null and no navigation handler is passed, so the icon carries
     * neither.
     */
    private fun createLastLineMarker(element: PsiElement): LineMarkerInfo<PsiElement> =
      object : LineMarkerInfo<PsiElement>(
        element,
        createTextRange(element),
        AllIcons.General.Add,
        Function { null },
        null,
        GutterIconRenderer.Alignment.CENTER
      ) {}

    // Zero-width range at the end of the element
    private fun createTextRange(element: PsiElement) = TextRange(element.textRange.endOffset, element.textRange.endOffset)
  }

  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? =
    ApplicationManager.getApplication().getService(Service::class.java).getLineMarkerInfo(element)

  /**
   * Slow markers are forwarded unchanged, so whatever the Service adds there reaches the result.
   */
  override fun collectSlowLineMarkers(elements: List<PsiElement?>, result: MutableCollection<in LineMarkerInfo<*>>) {
    ApplicationManager.getApplication().getService(Service::class.java).collectSlowLineMarkers(elements, result)
  }
}
