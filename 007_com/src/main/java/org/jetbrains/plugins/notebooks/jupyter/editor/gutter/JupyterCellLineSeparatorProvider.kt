/*
 * Adds a cell separator line in the editor while the Jupyter setting for line separators is on.
 * For each element that isCellMarker accepts, it builds a line marker anchored on the element's
 * first child, with no icon, tooltip or navigation, and configureLineSeparator turns that marker
 * into the separator.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.gutter

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.psi.PsiElement
import org.jetbrains.plugins.notebooks.core.impl.editor.gutter.createCellMarkerTextRange
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings

/** Provides a line separator marker for each cell marker. */
class JupyterCellLineSeparatorProvider : LineMarkerProvider {

  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
    if (JupyterSettings.getInstance().showLineSeparators && isCellMarker(element)) {
      return createLineSeparatorMarker(element.firstChild)
    }

    return null
  }

  private fun createLineSeparatorMarker(element: PsiElement): LineMarkerInfo<*> {
    // The three nulls are the icon, tooltip provider and navigation handler, so the marker draws
    // nothing in the gutter itself.
    return object : LineMarkerInfo<PsiElement>(element,
                                               createCellMarkerTextRange(element),
                                               null,
                                               null,
                                               null,
                                               GutterIconRenderer.Alignment.CENTER) {
    }.apply {
      configureLineSeparator(this)
    }
  }

}
