/*
 * Splits the current cell by inserting a "#%%" marker line, passed through addExtraLines, at the
 * primary caret's offset. Other carets are ignored, and the edit runs inside transformPsi under
 * this action's name.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import org.jetbrains.plugins.notebooks.jupyter.editor.addExtraLines

class JupyterSplitCellAction private constructor() : JupyterEditorActionBase() {

  override fun actionPerformed(event: AnActionEvent) {
    transformPsi(event, getActionName(JupyterSplitCellAction::class)) { _, _, editor, _ ->
      val caret = editor.caretModel.primaryCaret
      editor.document.insertString(caret.offset, addExtraLines("\n#%%\n"))
    }
  }
}
