package org.jetbrains.plugins.notebooks.core.api.actions

import com.intellij.lang.Language
import com.intellij.lang.LanguageExtension
import com.intellij.openapi.actionSystem.AnActionEvent

/**
 * What the notebook run actions do, per notebook language (extension point
 * "org.jetbrains.plugins.notebooks.notebookEditorRunActionsHandler", registered with language="...").
 */
interface NotebookEditorRunActionsHandler {
  fun runCell(event: AnActionEvent)

  fun runCellSelectBelow(event: AnActionEvent)

  fun runCellInsertBelow(event: AnActionEvent)

  fun runAll(event: AnActionEvent)

  fun runAllAbove(event: AnActionEvent)

  fun runAllBelow(event: AnActionEvent)

  companion object {
    private val EP = LanguageExtension<NotebookEditorRunActionsHandler>("org.jetbrains.plugins.notebooks.notebookEditorRunActionsHandler")

    /** The handler registered for the language, or null when there is none. */
    fun forLanguage(language: Language): NotebookEditorRunActionsHandler? = EP.forLanguage(language)
  }
}
