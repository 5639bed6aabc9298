package org.jetbrains.plugins.notebooks.ui.editor.actions

/**
 * An action of the notebook editor (the newest line's cell actions); it is one of the classic line's editor actions, so the
 * promoter keeps it for a shortcut in a notebook's cell text as well.
 */
interface JupyterEditorAction : org.jetbrains.plugins.notebooks.jupyter.actions.JupyterEditorAction
