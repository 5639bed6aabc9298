/*
 * Placeholder leaf shown in the remote tree while real children are loading. It takes its project,
 * path and settings from an existing node through fromNode. It contains no files and has no
 * children.
 */
package org.jetbrains.plugins.notebooks.jupyter.ui.remote

import com.intellij.CommonBundle
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.JBColor
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath
import java.util.Locale

class JupyterRemoteLoadingNode(
  project: Project,
  remotePath: JupyterRemotePath,
  settings: ViewSettings?) : JupyterRemoteNode(project, remotePath, settings) {
  override fun getChildren(): Collection<AbstractTreeNode<*>> = mutableListOf()

  override fun update(presentation: PresentationData) {
    // Lowercases the platform's localized loading text in the default locale and greys it out, so
    // it reads as transient.
    presentation.presentableText = CommonBundle.getLoadingTreeNodeText().lowercase(Locale.getDefault())
    presentation.setForcedTextForeground(JBColor.GRAY)
  }

  override fun isAlwaysLeaf() = true

  /**
   * Matches no file, so file lookups skip the placeholder.
   */
  override fun contains(file: VirtualFile) = false

  companion object {
    fun fromNode(node: JupyterRemoteNode) = JupyterRemoteLoadingNode(node.project, node.remotePath, node.settings)
  }
}
