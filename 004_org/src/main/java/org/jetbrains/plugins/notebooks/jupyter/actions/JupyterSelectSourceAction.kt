/*
 * Switches between selecting one cell's source and selecting the whole document, using the
 * editor's record of the last action.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.editor.actions.TextComponentEditorAction
import com.intellij.openapi.editor.impl.EditorLastActionTracker
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterSource
import kotlin.math.max

/*
 * Selects the source of the current cell. When invoked again right after itself,
 * the standard "select all" action is executed instead.
 */
internal class JupyterSelectSourceAction : JupyterEditorActionBase() {
  companion object {
    /**
     * The backslash only escapes the dollar sign, so the looked-up id is the literal "$SelectAll".
     */
    private const val SELECT_ALL_ACTION_ID = "\$SelectAll"
  }

  override fun actionPerformed(e: AnActionEvent) {
    // Without an editor in the context the action returns before checking either branch.
    val editor = TextComponentEditorAction.getEditorFromContext(e.dataContext) ?: return
    val tracker = EditorLastActionTracker.getInstance()
    val lastAction: String? = tracker.lastActionId

    // The repeat branch fires only when the tracked last action id equals the class's simple name,
    // so it depends on the action being registered under that id.
    if (lastAction == JupyterSelectSourceAction::class.simpleName) {
      val selectAllAction = ActionManager.getInstance().getAction(SELECT_ALL_ACTION_ID)
      ActionManager.getInstance().tryToExecute(selectAllAction, e.inputEvent, e.getEditor()?.component, e.place, true)
    }
    else {
      val jupyterCell = e.dataContext.getJupyterCell() ?: return
      val cellSource = PsiTreeUtil.getChildOfType(jupyterCell, JupyterSource::class.java) ?: return
      val isLastCell = jupyterCell.nextSibling == null
      // For every cell but the last the final character is left out: a source spanning 10..20
      // selects 10..19, while max keeps an empty source at 10..10 instead of 10..9.
      val endOffset = if (isLastCell) cellSource.endOffset else max(cellSource.startOffset, cellSource.endOffset - 1)

      // The selection is made inside a command named after the presentation text, under the
      // event's project.
      CommandProcessor.getInstance().executeCommand(
        CommonDataKeys.PROJECT.getData(e.dataContext),
        Runnable { editor.selectionModel.setSelection(cellSource.startOffset, endOffset) }, e.presentation.text, null
      )
    }
  }
}
