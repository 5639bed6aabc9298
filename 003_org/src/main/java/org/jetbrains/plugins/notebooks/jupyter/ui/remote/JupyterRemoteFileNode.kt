/*
 * Leaf node for a single remote file in the Jupyter project-view tree. Its label and icon come
 * from the file name, with the icon taken from the file type registered for that name. Navigation
 * opens the file asynchronously: a coroutine in the project's notebook scope resolves the remote
 * path into a virtual file, then the editor is opened on the UI thread. Containment is exact path
 * equality.
 */
package org.jetbrains.plugins.notebooks.jupyter.ui.remote

import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.launch
import org.jetbrains.plugins.notebooks.core.api.NotebookDisposable
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath
import org.jetbrains.plugins.notebooks.jupyter.remote.vfs.JupyterRemoteFileSystem
import org.jetbrains.plugins.notebooks.jupyter.remote.vfs.JupyterRemoteVirtualFile

class JupyterRemoteFileNode(
  project: Project,
  remotePath: JupyterRemotePath,
  settings: ViewSettings?
) : JupyterRemoteNode(project, remotePath, settings) {
  /**
   * A null name leaves the presentation untouched in update.
   */
  val fileName: String? = remotePath.name

  override fun getChildren(): Collection<AbstractTreeNode<*>> {
    // Empty because file nodes have no children, in line with isAlwaysLeaf.
    return mutableListOf()
  }

  override fun update(presentation: PresentationData) {
    if (fileName != null) {
      presentation.presentableText = fileName
      presentation.setIcon(FileTypeRegistry.getInstance().getFileTypeByFileName(fileName).icon)
    }
  }

  override fun isAlwaysLeaf() = true

  override fun canNavigate() = true

  override fun navigate(requestFocus: Boolean) {
    NotebookDisposable.forProject(project).launch {
      // The file system resolves the path inside the coroutine, so navigate returns to its caller
      // before the file is ready.
      val file = JupyterRemoteFileSystem.getInstance().openAsVirtualFile(remotePath) as JupyterRemoteVirtualFile
      // Opening an editor is posted to the event dispatch thread, and true asks the manager to
      // focus the opened editor.
      invokeLater {
        FileEditorManagerEx.getInstanceEx(project!!).openFile(file, true)
      }
    }
  }

  override fun contains(file: VirtualFile): Boolean {
    // Unlike folder nodes, this matches only the exact path, not descendants.
    return file is JupyterRemoteVirtualFile && file.remotePath == remotePath
  }
}
