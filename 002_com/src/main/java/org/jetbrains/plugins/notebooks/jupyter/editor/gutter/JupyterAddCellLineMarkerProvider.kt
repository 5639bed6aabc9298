/*
 * Puts a plus icon in the gutter after the last cell of a notebook. The provider picks the cell
 * with no next sibling and anchors a zero-width marker at the end of the first child of that
 * cell's source. Clicking the icon runs no action directly and instead opens the popup menu
 * registered under the JupyterInsertCell id.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.gutter

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCellBase

class JupyterAddCellLineMarkerProvider : LineMarkerProvider {
  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
    return if (element is JupyterCellBase && element.nextSibling == null) {
      val src = element.source
      // An empty source has no first child, so the source itself anchors the marker.
      val targetElement = src.firstChild ?: src
      createLastLineMarker(targetElement)
    }
    else {
      null
    }
  }

  private fun createLastLineMarker(element: PsiElement): LineMarkerInfo<PsiElement> {
    val elementRange = createTextRange(element)
    val info: LineMarkerInfo<PsiElement> = object : LineMarkerInfo<PsiElement>(
      element, element, elementRange,
      AllIcons.General.Add,
      { "Add Cell" },
      null,
      GutterIconRenderer.Alignment.CENTER
    ) {
      override fun createGutterRenderer(): GutterIconRenderer {
        return object : LineMarkerGutterIconRenderer<PsiElement>(this) {
          override fun getClickAction(): AnAction? {
            return null
          }

          override fun isNavigateAction() = true

          override fun getPopupMenuActions(): ActionGroup? {
            // Yields null when no action is registered under this id or when the action is not a
            // group.
            return ActionManager.getInstance().getAction("JupyterInsertCell") as? ActionGroup
          }
        }
      }
    }
    return info
  }

  private fun createTextRange(element: PsiElement): TextRange {
    // Gives a zero-width range at the element's end, so text spanning 10 to 25 gives 25 to 25.
    val elementRange = TextRange(element.textRange.endOffset, element.textRange.endOffset)
    return elementRange
  }
}
