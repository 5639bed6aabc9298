package org.jetbrains.plugins.notebooks.jupyter.actions

/**
 * An action of the notebook editor: in a notebook's cell text the promoter keeps these, and only these, for a shortcut.
 */
interface JupyterEditorAction
