/*
 * Selects the source text of the Jupyter cell under the context, and widens to the editor's
 * select-all action when invoked again straight after. The instance override only delegates to the
 * companion function, which can also be called directly with an event. The first press finds the
 * cell's JupyterSource child and sets the selection inside a command. A press whose predecessor,
 * per EditorLastActionTracker, was this action runs SelectAll instead.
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

class JupyterSelectSourceAction private constructor() : JupyterEditorActionBase() {
  companion object {
    private const val SELECT_ALL_ACTION_ID = "\$SelectAll"

    fun actionPerformed(e: AnActionEvent) {
      val editor = TextComponentEditorAction.getEditorFromContext(e.dataContext) ?: return

      val lastAction = EditorLastActionTracker.getInstance().lastActionId

      // This matches only if the action is registered under an id equal to this class's simple
      // name, so a second consecutive press escalates to select-all.
      if (lastAction == JupyterSelectSourceAction::class.simpleName) {
        ActionManager.getInstance().run {
          val action = getAction(SELECT_ALL_ACTION_ID)
          tryToExecute(action, e.inputEvent, e.editor?.component, e.place, true)
        }
      }
      else {
        val cell = e.dataContext.getJupyterCell() ?: return
        val source = PsiTreeUtil.getChildOfType(cell, JupyterSource::class.java) ?: return
        val isLastCell = cell.nextSibling == null
        // In a cell that is not last, the final character is left out: a source spanning 10..20
        // selects 10..19. maxOf keeps an empty source from ending before its start.
        val endOffset = if (isLastCell) source.endOffset else maxOf<Int>(source.startOffset, source.endOffset - 1)

        // The selection should be saved to undo history.
        CommandProcessor.getInstance().executeCommand(
          e.getData(CommonDataKeys.PROJECT),
          {
            editor.selectionModel.setSelection(source.startOffset, endOffset)
          },
          e.presentation.text, null)
      }
    }
  }

  override fun actionPerformed(e: AnActionEvent) {
    Companion.actionPerformed(e)
  }
}
