package com.jetbrains.rdserver.projectView

import com.intellij.ide.projectView.ProjectView
import com.intellij.ide.projectView.impl.AbstractProjectViewPane
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.tree.StructureTreeModel
import com.intellij.ui.tree.TreeVisitor
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * The provider of the project view's pane with that id: the binding follows a tree model of its own over the pane's
 * structure, loaded in the background as a client expands it.
 */
abstract class BackendProjectViewAsyncPaneProvider(val project: Project, val paneId: String) : BackendProjectPaneProvider {
  override fun getProjectViewPane(): AbstractProjectViewPane =
    ProjectView.getInstance(project).getProjectViewPaneById(paneId) ?: throw IllegalStateException("No project view pane $paneId")

  override fun createAsyncTreeModel(lifetime: Lifetime): AsyncTreeModel {
    val disposable = lifetime.createNestedDisposable()
    return AsyncTreeModel(StructureTreeModel(getProjectViewPane().createStructure(), disposable), false, disposable)
  }

  override fun createSelectVisitor(element: PsiElement?, file: VirtualFile?): TreeVisitor? =
    AbstractProjectViewPane.createVisitor(element, file)
}
