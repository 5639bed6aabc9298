/*
 * Wraps another action so that it runs against a fixed editor when the event's context supplies
 * none. Both update and actionPerformed hand the wrapped action an adjusted event, and the update
 * thread is taken from that action too.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.DumbAware
import org.jetbrains.plugins.notebooks.core.api.getAnyEditor
import org.jetbrains.plugins.notebooks.visualization.EDITORS_WITH_OFFSETS_DATA_KEY

private class RemoteActionEditorProvider(private val editor: Editor, private val action: AnAction) : AnAction(), DumbAware {
  override fun getActionUpdateThread(): ActionUpdateThread = action.actionUpdateThread

  private fun withEditor(e: AnActionEvent): AnActionEvent {
    // Wraps the event so that it carries this provider's editor and its project.
    fun getEditor(): AnActionEvent {
      val oldContext = e.dataContext
      val dataContext = DataContext {
        when (it) {
          // Provides one entry, this editor paired with its primary caret offset. The project
          // comes from the editor, and every other key falls back to the original context.
          EDITORS_WITH_OFFSETS_DATA_KEY.name -> listOf(editor to editor.caretModel.primaryCaret.offset)
          PlatformDataKeys.PROJECT.name -> editor.project
          else -> oldContext.getData(it)
        }
      }
      return e.withDataContext(dataContext)
    }
    // An event that already resolves an editor is passed through unchanged.
    return if (getAnyEditor(e.dataContext) != null) e else getEditor()
  }

  override fun update(e: AnActionEvent) {
    action.update(withEditor(e))
  }

  override fun actionPerformed(e: AnActionEvent) {
    action.actionPerformed(withEditor(e))
  }
}
