package org.jetbrains.plugins.notebooks.core.api.actions

/**
 * Extension point identifier; being private, it is visible only within this file.
 */
private const val ID = "org.jetbrains.plugins.notebooks.notebookEditorCellEditActionsHandler"
