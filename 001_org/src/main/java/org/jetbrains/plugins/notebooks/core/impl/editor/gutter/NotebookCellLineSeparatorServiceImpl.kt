/*
 * Produces gutter line markers that draw a separator line above notebook cells. For an element
 * whose parent is a cell marker, it checks the notebook specification for the element's language.
 * When that specification enables separators, it builds a marker with no icon or tooltip. The
 * marker's separator takes the global colour scheme's method separator colour and is placed at the
 * top.
 */
package org.jetbrains.plugins.notebooks.core.impl.editor.gutter

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.openapi.editor.markup.SeparatorPlacement
import com.intellij.psi.PsiElement
import org.jetbrains.plugins.notebooks.core.api.lang.NotebookSpecification
import org.jetbrains.plugins.notebooks.core.api.psi.NotebookCellMarker

open class NotebookCellLineSeparatorServiceImpl : NotebookCellLineSeparatorService {
  /**
   * Languages with no notebook specification never get separators; subclasses can override this to
   * change the rule.
   */
  protected open fun shouldShow(element: PsiElement): Boolean {
    val specification = NotebookSpecification.forLanguage(element.language) ?: return false
    return specification.showCellSeparators
  }

  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? =
    when {
      // Only direct children of a cell marker qualify; every other element yields null, so it gets
      // no marker.
      element.parent is NotebookCellMarker && shouldShow(element) -> createLineSeparatorMarker(element)
      else -> null
    }

  private fun createLineSeparatorMarker(cellMarker: PsiElement): LineMarkerInfo<*> =
    object : LineMarkerInfo<PsiElement>(cellMarker,
                                        createCellMarkerTextRange(cellMarker),
                                        null,
                                        null,
                                        null,
                                        GutterIconRenderer.Alignment.CENTER) {}.apply {
      val scheme = EditorColorsManager.getInstance().globalScheme
      val separatorColor = scheme.getColor(CodeInsightColors.METHOD_SEPARATORS_COLOR)

      this.separatorColor = separatorColor
      this.separatorPlacement = SeparatorPlacement.TOP
    }
}
