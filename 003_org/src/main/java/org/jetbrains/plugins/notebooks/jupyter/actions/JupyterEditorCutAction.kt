/*
 * Pairs the platform's editor Cut action with the notebook cut-cell action through
 * JupyterModeDependentAction, in that order, and is DumbAware so it stays available while indexing
 * runs.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.openapi.project.DumbAware

import org.jetbrains.plugins.notebooks.core.impl.actions.NotebookCutCellAction

class JupyterEditorCutAction private constructor() : JupyterModeDependentAction(
  ActionManager.getInstance().getAction(IdeActions.ACTION_EDITOR_CUT),
  getAction(NotebookCutCellAction::class.java)
), DumbAware
