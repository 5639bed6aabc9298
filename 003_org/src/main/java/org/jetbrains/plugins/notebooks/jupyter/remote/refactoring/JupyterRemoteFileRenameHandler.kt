/*
 * Renames a remote Jupyter file from the project view. The handler is offered only when the data
 * context's navigatable is a JupyterRemoteNode. Invoking it with elements opens a rename dialog
 * for that node. The dialog's callback renames the virtual file found for the node's remote path
 * in JupyterRemoteFileSystem, inside a write action.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.refactoring

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.refactoring.rename.RenameHandler
import org.jetbrains.plugins.notebooks.jupyter.remote.vfs.JupyterRemoteFileSystem
import org.jetbrains.plugins.notebooks.jupyter.ui.remote.JupyterRemoteNode
import org.jetbrains.plugins.notebooks.jupyter.ui.remote.refactoring.ui.JupyterRemoteFileRenameDialog

class JupyterRemoteFileRenameHandler : RenameHandler {
  override fun invoke(
    project: Project,
    editor: Editor?,
    file: PsiFile?,
    dataContext: DataContext?,
  ) {
  }

  override fun invoke(
    project: Project,
    elements: Array<out PsiElement>,
    dataContext: DataContext?,
  ) {
    val node = getRemoteFileNode(dataContext)!!
    val remotePath = node.remotePath
    // The lookup runs once, before the dialog opens. A null result fails only later, when the
    // callback runs and checkNotNull throws with the remote path in its message.
    val virtualFile = JupyterRemoteFileSystem.getInstance().findFileByPath(remotePath)

    val callback: (String) -> Unit = { newName ->
      val file = checkNotNull(virtualFile) { "Can't find a virtual file for $remotePath" }
      runWriteAction { file.rename(this, newName) }
    }

    JupyterRemoteFileRenameDialog(project, getRemoteFileNode(dataContext)!!, callback).showAndGet()
  }

  override fun isAvailableOnDataContext(dataContext: DataContext): Boolean {
    val remoteFileNode = getRemoteFileNode(dataContext)
    return remoteFileNode != null
  }

  companion object {
    /**
     * Yields null when the context is null, has no navigatable, or its navigatable is of another
     * type; isAvailableOnDataContext turns that null into false.
     */
    private fun getRemoteFileNode(dataContext: DataContext?): JupyterRemoteNode? {
      val navigatable = dataContext?.getData(CommonDataKeys.NAVIGATABLE)
      return navigatable as? JupyterRemoteNode
    }
  }
}
