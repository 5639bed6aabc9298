/*
 * Shows a run icon in the gutter beside each code-cell marker of a Jupyter file. The public class
 * forwards to an application-level Service whose DefaultImpl does the work. An element that is a
 * cell marker and whose first child is a code-marker token gets a marker on that first child.
 * Other marker kinds get nothing. The marker's popup holds a run-cell entry and a debug entry,
 * both bound to the marked token.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.gutter

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.psi.PsiElement
import com.intellij.util.Function
import org.jetbrains.plugins.notebooks.core.impl.actions.NotebookRunCellAction
import org.jetbrains.plugins.notebooks.core.impl.editor.gutter.createCellMarkerTextRange
import org.jetbrains.plugins.notebooks.jupyter.debugger.JupyterDebugAction

class JupyterCellLineMarkerProvider : LineMarkerProvider {
  // Delegates to the application-level Service implementation
  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? =
    ApplicationManager.getApplication().getService(Service::class.java).getLineMarkerInfo(element)

  override fun collectSlowLineMarkers(elements: MutableList<out PsiElement>, result: MutableCollection<in LineMarkerInfo<*>>) {
    ApplicationManager.getApplication().getService(Service::class.java).collectSlowLineMarkers(elements, result)
  }

  interface Service : LineMarkerProvider

  class DefaultImpl : Service {
    override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
      return when {
        // Both checks from the top-level helpers must hold; the marker is attached to the
        // code-marker token, not to the cell marker element.
        isCellMarker(element) && isCodeMarker(element) -> createCodeCellLineMarker(element.firstChild)
        else -> null
      }
    }

    private fun createCodeCellLineMarker(element: PsiElement): LineMarkerInfo<PsiElement> =
      object : LineMarkerInfo<PsiElement>(
        element,
        element.createCellMarkerTextRange(),
        AllIcons.RunConfigurations.TestState.Run,
        Function { "Execute Cell Code" },
        null, GutterIconRenderer.Alignment.CENTER) {
        // A null separator color keeps this marker from drawing a separator line.
        init {
          separatorColor = null
        }

        override fun createGutterRenderer(): GutterIconRenderer = object : LineMarkerGutterIconRenderer<PsiElement>(this) {
          override fun getClickAction(): AnAction? = null
          override fun isNavigateAction(): Boolean = true

          // A fresh group is built on every request, passing the marked element and the simple
          // class names of the run-cell and debug actions to JupyterPopupAction.
          override fun getPopupMenuActions(): ActionGroup? = DefaultActionGroup(
            JupyterPopupAction(element, NotebookRunCellAction::class.java.simpleName),
            JupyterPopupAction(element, JupyterDebugAction::class.java.simpleName)
          )
        }
      }
  }
}
