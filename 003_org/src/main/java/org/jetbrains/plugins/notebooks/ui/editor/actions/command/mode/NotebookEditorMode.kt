package org.jetbrains.plugins.notebooks.ui.editor.actions.command.mode

/**
 * The notebook editors' mode: in EDIT mode keys and the editor's own actions edit a cell's text, in COMMAND mode they act on whole
 * cells. One mode holds for all notebook editors; it is EDIT until it is set.
 */
enum class NotebookEditorMode { EDIT, COMMAND }

@Volatile
private var mode = NotebookEditorMode.EDIT

fun currentMode(): NotebookEditorMode = mode

fun setMode(newMode: NotebookEditorMode) {
  mode = newMode
}
