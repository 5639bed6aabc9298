/*
 * Helpers that classify the cell at the event by the text of its cell marker. A private helper
 * also passes the event to the run-actions handler registered for the notebook file's language.
 */
package org.jetbrains.plugins.notebooks.core.impl.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import org.jetbrains.plugins.notebooks.core.api.actions.NotebookEditorRunActionsHandler
import org.jetbrains.plugins.notebooks.core.api.getNotebookPsiCell
import org.jetbrains.plugins.notebooks.core.api.getNotebookPsiFile

/**
 * Invokes handler only when both a notebook PSI file and a handler for its language exist;
 * otherwise it returns without doing anything.
 */
private fun withRunActionsHandler(
  event: AnActionEvent,
  handler: (NotebookEditorRunActionsHandler, AnActionEvent) -> Unit
) {
  val psiFile = getNotebookPsiFile(event.dataContext) ?: return
  return handler(
    NotebookEditorRunActionsHandler.forLanguage(psiFile.language) ?: return,
    event
  )
}

internal fun isMarkdownCell(event: AnActionEvent): Boolean? {
  val psiCell = getNotebookPsiCell(event.dataContext)
  // Null when there is no cell, marker or first child; "#%% md\n..." counts as markdown, but "#%%
  // md" without the trailing newline does not.
  val text = psiCell?.cellMarker?.firstChild?.text ?: return null
  return text.startsWith("#%% md\n")
}

internal fun isRawCell(event: AnActionEvent): Boolean? {
  val psiCell = getNotebookPsiCell(event.dataContext)
  val text = psiCell?.cellMarker?.firstChild?.text ?: return null
  return text.startsWith("#%% raw\n")
}

internal fun isCodeCell(event: AnActionEvent): Boolean? {
  val isMarkdown = isMarkdownCell(event)
  val isRaw = isRawCell(event)
  // Null only when neither check found a marker; otherwise a cell is code when it is neither
  // markdown nor raw, e.g. marker "#%%\n" gives true.
  if (isMarkdown == null && isRaw == null) return null
  return !(isMarkdownCell(event) ?: false) && !(isRawCell(event) ?: false)
}
