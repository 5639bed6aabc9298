/*
 * Represents a directory or a server root in the remote Jupyter tree of the project view. Children
 * are not built here; they come from the project-level asynchronous children loader, which is
 * handed this node itself. The label is the node value, with a server icon for the root and a
 * folder icon otherwise. Containment is a path-prefix test on remote virtual files. Weight and
 * sort order lift folders above files when folders-on-top is enabled.
 */
package org.jetbrains.plugins.notebooks.jupyter.ui.remote

import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.NodeSortOrder
import com.intellij.ide.projectView.NodeSortSettings
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.ProjectViewState
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import icons.PythonJupyterIcons
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath
import org.jetbrains.plugins.notebooks.jupyter.remote.vfs.JupyterRemoteVirtualFile

class JupyterRemoteCompositeNode(
  project: Project,
  remotePath: JupyterRemotePath,
  settings: ViewSettings?) : JupyterRemoteNode(project, remotePath, settings) {
  /**
   * Fixed at construction from the path; it picks the icon and decides whether folder weight
   * applies.
   */
  val isAuthorityNode = remotePath.isAuthority

  override fun getChildren(): List<AbstractTreeNode<*>> {
    return JupyterRemoteNodeAsyncChildrenLoader.getInstance(project).getChildren(this)
  }

  override fun update(presentation: PresentationData) {
    presentation.presentableText = value
    if (isAuthorityNode) {
      presentation.setIcon(PythonJupyterIcons.StatusBarJupyter)
    }
    else {
      presentation.setIcon(AllIcons.Nodes.Folder)
    }
  }

  override fun contains(file: VirtualFile): Boolean {
    // Non-remote files, or a missing full path, give false. Otherwise this is a plain string
    // prefix test, so a node at "/nb" contains a file at "/nb/x.ipynb".
    val path = (file as? JupyterRemoteVirtualFile)?.remotePath?.fullPath ?: return false
    return path.startsWith(remotePath.fullPath)
  }

  override fun getWeight(): Int {
    // With folders-on-top enabled, a folder node gets weight 20, while an authority root still
    // falls back to the inherited weight.
    return if (ProjectViewState.getInstance(project).foldersAlwaysOnTop && !isAuthorityNode)
      FOLDER_WEIGHT
    else super.getWeight()
  }

  override fun getSortOrder(settings: NodeSortSettings): NodeSortOrder {
    // Unlike the weight check, this also applies to authority roots.
    return if (settings.isFoldersAlwaysOnTop) NodeSortOrder.FOLDER else super.getSortOrder(settings)
  }

  private companion object {
    @Deprecated("TODO")
    const val FOLDER_WEIGHT = 20
  }
}
