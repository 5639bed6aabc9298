/*
 * Wraps another editor action handler so that, in Jupyter editors, each affected selection is
 * first widened or narrowed by JupyterCutHandler.improvedSelection. Then the wrapped handler runs
 * on the adjusted selections. Outside Jupyter the call passes through unchanged.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.actions

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.openapi.editor.actionSystem.EditorWriteActionHandler
import org.jetbrains.plugins.notebooks.jupyter.editor.isJupyter

/**
 * Replaces caret selections in Jupyter editors with the improved selection of [JupyterCutHandler],
 * then delegates to the default handler.
 */
internal class JupyterSelectionLastLineFixer(private val defaultHandler: EditorActionHandler) : EditorWriteActionHandler() {

  /**
   * A null caret means the action applies to every caret, so every caret's selection is adjusted.
   */
  override fun executeWriteAction(editor: Editor, caret: Caret?, dataContext: DataContext?) {
    if (editor.isJupyter) {
      if (caret != null) modifySelectionsIfNecessary(caret, editor)
      else {
        editor.caretModel.allCarets.forEach {
          modifySelectionsIfNecessary(it, editor)
        }
      }
    }
    // Always delegates, whether or not any selection was changed.
    defaultHandler.execute(editor, caret, dataContext)
  }

  private fun modifySelectionsIfNecessary(caret: Caret, editor: Editor) {
    // Carets without a selection are left as they are.
    if (!caret.hasSelection()) return
    val selectionStart = caret.selectionStart
    val selectionEnd = caret.selectionEnd
    val selection = JupyterCutHandler.improvedSelection(editor, selectionStart, selectionEnd)
    // The selection is reset only when the improved bounds differ from the current ones, so
    // unchanged selections are not touched.
    if (selection.startOffset != selectionStart || selection.endOffset != selectionEnd) {
      caret.setSelection(selection.startOffset, selection.endOffset)
    }
  }
}
