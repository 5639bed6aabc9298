/*
 * Pairs the platform's EditorCopy action with the notebook cell copy action under a single Jupyter
 * copy action.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.project.DumbAware
import org.jetbrains.plugins.notebooks.core.impl.actions.NotebookCopyCellAction

/**
 * DumbAware keeps this action available while the IDE is still indexing.
 */
class JupyterEditorCopyAction private constructor() : JupyterModeDependentAction(
  ActionManager.getInstance().getAction("EditorCopy"), getAction(NotebookCopyCellAction::class.java)
), DumbAware
