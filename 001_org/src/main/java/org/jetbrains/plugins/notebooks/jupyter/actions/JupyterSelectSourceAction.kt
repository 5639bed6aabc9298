package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.editor.actions.TextComponentEditorAction
import com.intellij.openapi.editor.impl.EditorLastActionTracker
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterSource

class JupyterSelectSourceAction private constructor() : JupyterEditorActionBase() {

  companion object {
    /**
     * The dollar sign is escaped so Kotlin does not read it as a string template.
     */
    private const val SELECT_ALL_ACTION_ID = "\$SelectAll"
  }

  override fun actionPerformed(e: AnActionEvent) {
    val context = e.dataContext
    val editor = TextComponentEditorAction.getEditorFromContext(context) ?: return
    val lastAction = EditorLastActionTracker.getInstance().lastActionId
    // Matches only if this action is registered under its simple class name, so a second press in
    // a row widens the selection.
    if (lastAction == JupyterSelectSourceAction::class.simpleName) {
      // This will expand the selection from current cell's source to the whole file
      val selectAllAction: AnAction? = ActionManager.getInstance().getAction(SELECT_ALL_ACTION_ID)
      ActionManager.getInstance().tryToExecute(selectAllAction, e.getInputEvent(),
                                               e.editor?.component, e.getPlace(), true)
    }
    else {
      // This will select the current cell's source
      val cell = context.jupyterCell ?: return
      // A cell with no source child leaves the selection unchanged.
      val cellSource = PsiTreeUtil.getChildOfType(cell, JupyterSource::class.java) ?: return
      // Find end offset of the source. Unless this is the last cell, the last character is left out of the selection
      val isLastCell = cell.nextSibling == null
      val endOffset = if (isLastCell) {
        cellSource.endOffset
      }
      else {
        // For a source spanning 10..25 this selects 10..24; maxOf keeps an empty source at 10..10
        // instead of 10..9.
        maxOf(cellSource.startOffset, cellSource.endOffset - 1)
      }

      // Select the source text as a command.
      CommandProcessor.getInstance().executeCommand(e.getData(CommonDataKeys.PROJECT),
                                                    {
                                                      // The caret moves first so it ends up at the end of
                                                      // the selected range.
                                                      editor.caretModel.moveToOffset(endOffset)
                                                      editor.selectionModel.setSelection(cellSource.startOffset, endOffset)
                                                    },
                                                    e.presentation.text,
                                                    null)
    }
  }
}
