/*
 * Sealed base for the remote folder, file and loading nodes. The node value is the path's name or
 * authority text. A node resolves its virtual file by walking up the tree: a node without a name
 * maps to the authority directory, and any other node looks itself up by name as a child of its
 * parent's virtual file.
 */
package org.jetbrains.plugins.notebooks.jupyter.ui.remote

import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.PsiFileNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath
import org.jetbrains.plugins.notebooks.jupyter.remote.vfs.JupyterRemoteFileSystem
import java.io.File

sealed class JupyterRemoteNode(
  project: Project,
  val remotePath: JupyterRemotePath,
  settings: ViewSettings?
) : ProjectViewNode<String>(project, remotePath.nameOrAuthority, settings) {

  override fun getVirtualFile(): VirtualFile? {
    val vfs = JupyterRemoteFileSystem.getInstance()

    return if (remotePath.name == null) {
      vfs.getAuthorityDirectory(remotePath.authority)
    }
    else {
      // Requires the parent to be a remote node. The recursion stops at the authority node, which
      // has no name.
      val parent = parent as JupyterRemoteNode
      parent.virtualFile?.findChild(remotePath.name!!)
    }
  }

  /**
   * Sorts by file extension: "report.ipynb" gives ExtensionSortKey("ipynb"), while "README" or a
   * null name gives null.
   */
  override fun getTypeSortKey(): Comparable<*>? =
    remotePath.name?.let {
      val extension = File(it).extension
      if (extension.isNotEmpty())
        PsiFileNode.ExtensionSortKey(extension) else null
    }
}
