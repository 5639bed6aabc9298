/*
 * Wraps an existing IntelliJ action so it can be run from notebook cell borders. Updates go
 * straight to the wrapped action and run on a background thread. When performed, the wrapper waits
 * until the document is committed to PSI. It then moves the caret to the cell related to the
 * editor's data context and runs the wrapped action with the same event.
 */
package org.jetbrains.plugins.notebooks.core.impl.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.psi.PsiDocumentManager
import org.jetbrains.plugins.notebooks.jupyter.actions.getEditor
import org.jetbrains.plugins.notebooks.jupyter.editor.moveCaretToRelatedCell
import org.jetbrains.plugins.notebooks.ui.editor.actions.JupyterEditorAction
import kotlin.reflect.KClass

/**
 * A wrapper that allows reusing some IntelliJ actions for Notebooks
 */
open class NotebookCellBorderActionWrapper(private val action: AnAction) : DumbAwareAction(), JupyterEditorAction {

  /**
   * Uses the class's simple name as the action ID for the registered instance.
   */
  constructor(cls: KClass<out AnAction>) : this(ActionManager.getInstance().getAction(cls.java.simpleName))

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    action.update(e)
  }

  override fun actionPerformed(event: AnActionEvent) {
    // Does nothing when the event gives no EditorEx or the editor has no project.
    val editor = event.getEditor() as? EditorEx ?: return
    val project = editor.project ?: return
    val document = editor.document
    // The caret move and the wrapped action run only once PSI matches the document text.
    PsiDocumentManager.getInstance(project).performForCommittedDocument(
      document
    ) {
      // Moving the caret first makes the wrapped action work on the related cell rather than
      // wherever the caret happened to be.
      moveCaretToRelatedCell(editor, editor.dataContext)
      action.actionPerformed(event)
    }
  }
}
