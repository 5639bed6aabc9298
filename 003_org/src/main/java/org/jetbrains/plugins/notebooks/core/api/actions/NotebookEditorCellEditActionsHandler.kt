package org.jetbrains.plugins.notebooks.core.api.actions

import com.intellij.lang.Language
import com.intellij.lang.LanguageExtension
import com.intellij.openapi.actionSystem.AnActionEvent
import org.jetbrains.plugins.notebooks.core.api.psi.NotebookCell

/**
 * Extension point identifier; being private, it is visible only within this file.
 */
private const val ID = "org.jetbrains.plugins.notebooks.notebookEditorCellEditActionsHandler"

/**
 * What the notebook cell edit actions do, per notebook language (registered with language="...").
 */
interface NotebookEditorCellEditActionsHandler {
  fun moveCellUp(event: AnActionEvent, cell: NotebookCell, actionName: String?)

  fun moveCellDown(event: AnActionEvent, cell: NotebookCell, actionName: String?)

  companion object {
    private val EP = LanguageExtension<NotebookEditorCellEditActionsHandler>(ID)

    /** The handler registered for the language, or null when there is none. */
    fun forLanguage(language: Language): NotebookEditorCellEditActionsHandler? = EP.forLanguage(language)
  }
}
