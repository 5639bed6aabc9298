package org.jetbrains.plugins.notebooks.core.impl.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import org.jetbrains.plugins.notebooks.core.api.actions.NotebookEditorCellEditActionsHandler
import org.jetbrains.plugins.notebooks.core.api.actions.NotebookEditorRunActionsHandler
import org.jetbrains.plugins.notebooks.core.api.psi.NotebookCell
import org.jetbrains.plugins.notebooks.core.api.psi.NotebookPsiFile
import org.jetbrains.plugins.notebooks.core.impl.editor.getCellByOffset
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterEditorActionBase

/**
 * Base of the notebook run actions: enabled, as the Jupyter editor actions are, on a notebook file open in an editor.
 */
abstract class NotebookEditorActionBase : JupyterEditorActionBase()

/**
 * Runs the block on the run-actions handler of the notebook file's language; does nothing without a notebook file
 * or without a handler for its language.
 */
internal fun withRunActionsHandler(event: AnActionEvent, block: NotebookEditorRunActionsHandler.() -> Unit) {
  val psiFile = event.getData(CommonDataKeys.PSI_FILE) as? NotebookPsiFile ?: return
  NotebookEditorRunActionsHandler.forLanguage(psiFile.language)?.block()
}

/**
 * Runs the block on the cell-edit handler of the notebook file's language with the cell at the caret; does nothing
 * without a notebook file and an editor, a cell at the caret, or a handler for its language.
 */
internal fun withCellEditActionsHandler(event: AnActionEvent, block: NotebookEditorCellEditActionsHandler.(NotebookCell) -> Unit) {
  val psiFile = event.getData(CommonDataKeys.PSI_FILE) as? NotebookPsiFile ?: return
  val editor = event.getData(CommonDataKeys.EDITOR) ?: return
  val cell = getCellByOffset(psiFile.project, psiFile.virtualFile, editor.caretModel.offset) ?: return
  NotebookEditorCellEditActionsHandler.forLanguage(psiFile.language)?.block(cell)
}
