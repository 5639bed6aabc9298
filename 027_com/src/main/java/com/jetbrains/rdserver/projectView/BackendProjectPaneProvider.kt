package com.jetbrains.rdserver.projectView

import com.intellij.ide.projectView.impl.AbstractProjectViewPane
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.tree.TreeVisitor
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * A project view pane that the host mirrors to its clients: the pane, the tree model a binding follows, and how a
 * file or element is found in it.
 */
interface BackendProjectPaneProvider {
  fun getProjectViewPane(): AbstractProjectViewPane

  /** A tree model of the pane's structure of its own, living as long as the lifetime. */
  fun createAsyncTreeModel(lifetime: Lifetime): AsyncTreeModel

  fun createSelectVisitor(element: PsiElement?, file: VirtualFile?): TreeVisitor?

  fun createSelectVisitor(file: VirtualFile): TreeVisitor? = createSelectVisitor(null, file)

  /** The file of a node that is neither a project view node with a file nor a PSI element's. */
  fun getVirtualFile(node: AbstractTreeNode<*>): VirtualFile? = null

  /** Whether a client is told the scope of a node's file. */
  fun shouldProvideScope(node: AbstractTreeNode<*>): Boolean = false
}
