/*
 * Adds a run icon in the gutter beside each code cell marker. getLineMarkerInfo accepts only a
 * JupyterCellMarker whose first child is a CODE_MARKER leaf, and it builds the marker on that
 * leaf. Clicking the icon runs nothing directly. The renderer instead offers a popup with two
 * JupyterPopupAction entries, built from the run and debug action ids and the same leaf.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.gutter

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCellMarker
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterTypes

class JupyterCellLineMarkerProvider : LineMarkerProvider {
  /**
   * These ids are handed to JupyterPopupAction together with the marker leaf.
   */
  val JUPYTER_RUN_CELL_ACTION_ID = "JupyterRunCellAction"
  val JUPYTER_DEBUG_CELL_ACTION_ID = "JupyterDebugAction"

  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
    return if (element is JupyterCellMarker && (element.firstChild as? LeafPsiElement)?.elementType == JupyterTypes.CODE_MARKER) {
      createCodeCellLineMarker(element.firstChild)
    }
    else {
      null
    }
  }

  private fun createCodeCellLineMarker(element: PsiElement): LineMarkerInfo<PsiElement> {
    val info: LineMarkerInfo<PsiElement> = object : LineMarkerInfo<PsiElement>(
      element,
      element,
      createCellMarkerTextRange(element),
      AllIcons.RunConfigurations.TestState.Run,
      { "Execute Cell Code" },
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
            return DefaultActionGroup(
              JupyterPopupAction(element, JUPYTER_RUN_CELL_ACTION_ID),
              JupyterPopupAction(element, JUPYTER_DEBUG_CELL_ACTION_ID)
            )
          }
        }
      }
    }
    // Clears the separator color so that no separator line is drawn with this marker.
    info.separatorColor = null
    return info
  }
}

private fun createCellMarkerTextRange(element: PsiElement): TextRange {
  // Drops the last character of the leaf, so a leaf spanning 0 to 6 gives the range 0 to 5.
  val elementRange = TextRange(element.textRange.startOffset, element.textRange.endOffset - 1)
  return elementRange
}
