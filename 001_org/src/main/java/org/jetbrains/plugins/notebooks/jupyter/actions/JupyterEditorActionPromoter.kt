/*
 * Action promoter for notebook editors: when the context's virtual file is a NotebookVirtualFile,
 * it promotes the candidate actions that implement JupyterEditorAction, keeping their order, and
 * for any other or missing file it promotes nothing.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.ActionPromoter
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile

class JupyterEditorActionPromoter : ActionPromoter {
  override fun promote(actions: MutableList<out AnAction>, context: DataContext): List<AnAction> {
    val virtualFile = context.getData(PlatformDataKeys.VIRTUAL_FILE)
    if (virtualFile !is NotebookVirtualFile) return emptyList()

    return actions.asSequence()
      .filter { it is JupyterEditorAction }
      .toList()
  }
}
