/*
 * Puts a run icon in the gutter beside code cells of a notebook. As in the add-cell provider, the
 * registered class forwards both marker queries to the application-level Service, and DefaultImpl
 * builds the marker.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.gutter

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.icons.AllIcons
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.psi.PsiElement
import com.intellij.util.Function
import org.jetbrains.plugins.notebooks.core.impl.editor.gutter.createCellMarkerTextRange

class JupyterCellLineMarkerProvider : LineMarkerProvider {
  interface Service : LineMarkerProvider

  class DefaultImpl : Service {
    override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
      // Only elements that pass both isCellMarker and isCodeMarker get a marker. It is anchored on
      // the element's first child, over the range createCellMarkerTextRange returns for that
      // child.
      return if (isCellMarker(element) && isCodeMarker(element)) {
        val firstChild = element.firstChild
        createCodeCellLineMarker(firstChild)
      }
      else null
    }

    /**
     * No tooltip text and no navigation handler are supplied, and the icon is centred in the
     * gutter.
     */
    private fun createCodeCellLineMarker(element: PsiElement): LineMarkerInfo<PsiElement> =
      object : LineMarkerInfo<PsiElement>(
        element,
        createCellMarkerTextRange(element),
        AllIcons.RunConfigurations.TestState.Run,
        Function { null },
        null,
        GutterIconRenderer.Alignment.CENTER
      ) {}.apply {
        // Clearing the separator colour keeps a separator line from being drawn with this marker.
        separatorColor = null
      }
  }

  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? =
    ApplicationManager.getApplication().getService(Service::class.java).getLineMarkerInfo(element)

  override fun collectSlowLineMarkers(elements: List<PsiElement?>, result: MutableCollection<in LineMarkerInfo<*>>) {
    ApplicationManager.getApplication().getService(Service::class.java).collectSlowLineMarkers(elements, result)
  }
}
