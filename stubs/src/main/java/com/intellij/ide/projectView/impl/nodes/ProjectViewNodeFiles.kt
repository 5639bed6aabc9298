// Stand-in for the IDE host: the file a tree node shows: a project view node's, or its PSI element's.
package com.intellij.ide.projectView.impl.nodes

import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem

fun getVirtualFileForNodeOrItsPSI(node: AbstractTreeNode<*>): VirtualFile? =
  (node as? ProjectViewNode<*>)?.virtualFile
  ?: (node.value as? PsiFileSystemItem)?.virtualFile
  ?: (node.value as? PsiElement)?.containingFile?.virtualFile
