/*
 * For the project's own top-level node, the provider appends one node per known remote server,
 * sorted by name; children of every other node are passed through unchanged, so server roots
 * appear only at the top level.
 */
package org.jetbrains.plugins.notebooks.jupyter.ui.remote

import com.intellij.ide.projectView.TreeStructureProvider
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath

/**
 * The known remote Jupyter servers in the project view: each server's root node after the project's own nodes.
 */
class JupyterRemoteTreeStructureProvider : TreeStructureProvider {
  override fun modify(parent: AbstractTreeNode<*>, children: Collection<AbstractTreeNode<*>>, settings: ViewSettings?): Collection<AbstractTreeNode<*>> {
    // The value of a node is the Project only at the top of the tree, so this check stops deeper
    // levels from gaining server roots.
    val project = parent.value as? Project ?: return children
    return children + JupyterConnectionParametersSettings.getKnownAuthorities().sorted().map {
      // A path holding only the authority and no names is a server's root.
      JupyterRemoteCompositeNode(project, JupyterRemotePath(it), settings)
    }
  }
}
