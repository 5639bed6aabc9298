/*
 * Puts an "Add Cell" gutter marker after the last cell of a Jupyter file. The public provider
 * forwards both of its calls to whichever application-level Service is registered, and DefaultImpl
 * does the work. DefaultImpl picks the cell with no next sibling and anchors a zero-width marker
 * at the end of that cell's first source child. The icon has no click action of its own and offers
 * the "JupyterInsertCell" action group as its popup.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.gutter

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.util.Function
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCellBase

class JupyterAddCellLineMarkerProvider : LineMarkerProvider {
  // Delegates to the application-level Service implementation
  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? =
    ApplicationManager.getApplication().getService(Service::class.java).getLineMarkerInfo(element)

  /**
   * Slow markers go through the same Service lookup as fast ones, so one Service implementation
   * answers both passes.
   */
  override fun collectSlowLineMarkers(elements: MutableList<out PsiElement>, result: MutableCollection<in LineMarkerInfo<*>>) {
    ApplicationManager.getApplication().getService(Service::class.java).collectSlowLineMarkers(elements, result)
  }

  interface Service : LineMarkerProvider

  class DefaultImpl : Service {
    override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
      return when {
        // Only a cell without a next sibling, that is the last one, qualifies; the anchor is the
        // first child of its source, or the source itself when that has no children.
        element is JupyterCellBase && element.nextSibling == null ->
          createLastLineMarker(element.source.firstChild ?: element.source)
        else -> null
      }
    }

    private fun createLastLineMarker(element: PsiElement): LineMarkerInfo<PsiElement> =
      object : LineMarkerInfo<PsiElement>(
        element,
        element.createTextRange(),
        AllIcons.General.Add,
        Function { "Add Cell" },
        null, GutterIconRenderer.Alignment.CENTER
      ) {
        // No click action is set, so the icon's behavior comes from the popup group returned
        // below.
        override fun createGutterRenderer(): GutterIconRenderer = object : LineMarkerGutterIconRenderer<PsiElement>(this) {
          override fun getClickAction(): AnAction? = null
          override fun isNavigateAction(): Boolean = true

          // If the action is missing or is not a group, the as? cast yields null and no menu is
          // offered.
          override fun getPopupMenuActions(): ActionGroup? =
            ActionManager.getInstance().getAction("JupyterInsertCell") as? ActionGroup
        }
      }

    /**
     * Start and end are both the element's end offset, so the range is empty; for example, a text
     * range of 10..25 gives 25..25.
     */
    private fun PsiElement.createTextRange(): TextRange =
      TextRange(this.textRange.endOffset, this.textRange.endOffset)
  }
}
