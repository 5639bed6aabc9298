/*
 * Asks the run-actions handler registered for the notebook file's language to run all. The action
 * is enabled only when there is a project, indexing is not under way and the event's PSI file is a
 * notebook.
 */
package org.jetbrains.plugins.notebooks.core.impl.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.DumbService
import org.jetbrains.plugins.notebooks.core.api.actions.NotebookEditorRunActionsHandler
import org.jetbrains.plugins.notebooks.core.api.psi.NotebookPsiFile

class NotebookRunAllAction private constructor() : NotebookEditorActionBase() {
  override fun actionPerformed(event: AnActionEvent) {
    // Events without a notebook PSI file end here. If the file's language has no handler, the ?.
    // call skips runAll.
    val psiFile = event.getData(CommonDataKeys.PSI_FILE) as? NotebookPsiFile ?: return
    (NotebookEditorRunActionsHandler.forLanguage(psiFile.language))?.runAll(event)
  }

  override fun update(event: AnActionEvent) {
    val project = event.getData(CommonDataKeys.PROJECT)

    event.presentation.apply {
      // During dumb mode the indexes are being rebuilt, so the action stays disabled until that
      // ends.
      isEnabled = project != null && !DumbService.isDumb(project) && event.getData(CommonDataKeys.PSI_FILE) is NotebookPsiFile
    }
  }
}
