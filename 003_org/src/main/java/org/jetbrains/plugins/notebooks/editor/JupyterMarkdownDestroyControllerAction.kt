/*
 * An action that stops markdown rendering for the cell at the caret, through the editor's
 * NotebookMarkdownEditorManager. It is visible only in Jupyter files, and only when the caret
 * offset resolves to a markdown inlay controller and its cell interval. Both update and
 * actionPerformed resolve that pair the same way, from the caret.
 */
package org.jetbrains.plugins.notebooks.editor

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.DumbAwareAction
import java.util.function.Supplier
import org.jetbrains.plugins.notebooks.editor.actions.command.mode.isCommandModeActionActive
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.actions.getEditor
import org.jetbrains.plugins.notebooks.jupyter.actions.inJupyterFile
import org.jetbrains.plugins.notebooks.ui.editor.actions.JupyterEditorAction
import org.jetbrains.plugins.notebooks.ui.editor.actions.command.mode.NotebookEditorMode
import org.jetbrains.plugins.notebooks.ui.editor.actions.command.mode.setMode
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines

class JupyterMarkdownDestroyControllerAction : DumbAwareAction(Supplier { JupyterBundle.message("action.JupyterMarkdownDestroyControllerAction.text") }),
                                               JupyterEditorAction {
  private fun getEditorControllerInterval(e: AnActionEvent): Pair<NotebookMarkdownInlayController, NotebookCellLines.Interval>? {
    val editor = e.getEditor() ?: return null
    val offset = editor.caretModel.offset
    return editor.getControllerInterval(offset)
  }

  // update, including its caret lookup, runs on a background thread.
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(event: AnActionEvent) {
    event.presentation.isEnabledAndVisible = event.inJupyterFile() && getEditorControllerInterval(event) != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    // The pair is resolved again at run time; if the caret no longer maps to a controller, nothing
    // happens.
    val (controller, interval) = getEditorControllerInterval(e) ?: return
    // In command mode, the editor is switched to edit mode before rendering stops.
    if (e.isCommandModeActionActive) {
      setMode(NotebookEditorMode.EDIT)
    }
    val editor = e.getEditor() as EditorImpl
    NotebookMarkdownEditorManager.get(editor).stopRendering(controller, interval)
  }

}
