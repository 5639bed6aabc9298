/*
 * Supplies the data context for actions run against a backend project-view selection. It reads the
 * client session and selection from the snapshot and keeps only the ProjectViewNode entries. From
 * those it derives PSI file-system items, then fills the sink with the IDE view, clipboard and
 * delete providers, selection, file, PSI and module keys. The PSI items are rebuilt from the nodes
 * on every access rather than cached. If the session or the selection is absent, nothing is set.
 */
package com.jetbrains.rdserver.projectView.providers

import com.intellij.ide.CopyPasteDelegator
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.impl.ModuleGroup
import com.intellij.ide.projectView.impl.ProjectRootsUtil
import com.intellij.ide.projectView.impl.moduleContext
import com.intellij.ide.projectView.impl.moduleContexts
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DataSnapshot
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.module.ModuleGrouper
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.module.UnloadedModuleDescription
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ui.configuration.actions.ModuleDeleteProvider
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.rdserver.actions.BackendActionDataProvider
import com.jetbrains.rdserver.actions.BackendDataKeys
import com.jetbrains.rdserver.actions.timestamps.BackendProjectViewSelection
import com.jetbrains.rdserver.projectView.BackendIdeView
import javax.swing.JPanel

class BackendProjectViewDataProvider : BackendActionDataProvider {
  override fun dataSnapshot(sink: DataSink, snapshot: DataSnapshot) {
    val session = snapshot.get(BackendDataKeys.PROJECT_SESSION) ?: return
    val selection = snapshot.get(BackendDataKeys.PROJECT_VIEW_SELECTION) ?: return
    // Other node types are dropped, and an empty result becomes null, so every key derived from
    // nodes is null rather than an empty array.
    val nodes = selection.getNodes(session).mapNotNull { it as? ProjectViewNode<*> }.takeIf { it.isNotEmpty() }

    // Nodes with no file-system item are skipped; null when none remain.
    fun collectPsiItems(): List<PsiFileSystemItem>? {
      return nodes?.mapNotNull { findPsiFileSystemItem(it) }?.takeIf { it.isNotEmpty() }
    }

    val project = session.project
    // Copy, cut and paste ask this delegator for the selected elements each time, so they act on
    // the current PSI items, or on an empty array.
    val delegator = object : CopyPasteDelegator(project, JPanel()) {
      override fun getSelectedElements(): Array<PsiElement> =
        collectPsiItems()?.toTypedArray<PsiElement>() ?: PsiElement.EMPTY_ARRAY
    }
    sink.set(LangDataKeys.IDE_VIEW, BackendIdeView { collectPsiItems() })
    sink.set(PlatformDataKeys.COPY_PROVIDER, delegator.copyProvider)
    sink.set(PlatformDataKeys.CUT_PROVIDER, delegator.cutProvider)
    sink.set(PlatformDataKeys.PASTE_PROVIDER, delegator.pasteProvider)

    // Unlike the lazy keys below, this is computed now, because choosing the delete provider needs
    // it.
    val psiItems = collectPsiItems() ?: emptyList()
    val modules = moduleContexts(session.project, psiItems.toTypedArray())
    val unloadedModules = getUnloadedModules(session.project, psiItems)
    // If any selected item is a module context, or a directory that is the content root of an
    // unloaded module, module deletion is used instead of element deletion.
    sink.set(PlatformDataKeys.DELETE_ELEMENT_PROVIDER,
      if (modules.isEmpty() && unloadedModules.isEmpty()) BackendProjectViewDeleteElementProvider
      else ModuleDeleteProvider.getInstance())
    // Set only for exactly one node; with two nodes this is null while SELECTED_ITEMS holds both.
    sink.set(PlatformCoreDataKeys.SELECTED_ITEM, nodes?.singleOrNull())
    sink.set(PlatformCoreDataKeys.SELECTED_ITEMS, nodes?.toTypedArray())
    sink.lazy(CommonDataKeys.NAVIGATABLE_ARRAY) { nodes?.toTypedArray() }
    sink.lazy(PlatformDataKeys.VIRTUAL_FILE_ARRAY) { collectPsiItems()?.map { it.virtualFile }?.toTypedArray() }
    sink.lazy(CommonDataKeys.VIRTUAL_FILE) { collectPsiItems()?.firstOrNull()?.virtualFile }
    sink.lazy(LangDataKeys.PSI_ELEMENT_ARRAY) { nodes?.mapNotNull { it.value as? PsiElement }?.toTypedArray() }
    sink.lazy(LangDataKeys.PSI_ELEMENT) { nodes?.firstNotNullOfOrNull { it.value as? PsiElement } }
    sink.lazy(LangDataKeys.PASTE_TARGET_PSI_ELEMENT) {
      // The first selected directory wins; otherwise the first file's directory is used. For
      // example, selecting [Foo.kt, dir test] yields test.
      collectPsiItems()?.filterIsInstance<PsiDirectory>()?.firstOrNull()
      ?: collectPsiItems()?.firstNotNullOfOrNull { (it as? PsiFile)?.containingDirectory }
    }
    sink.lazy(PlatformCoreDataKeys.MODULE) {
      // Items with no module are ignored, and a value is given only when the rest share one
      // module.
      collectPsiItems()?.mapNotNull { ModuleUtilCore.findModuleForPsiElement(it) }?.distinct()?.singleOrNull()
    }
    sink.lazyNull(LangDataKeys.MODULE_CONTEXT)
    sink.lazy(LangDataKeys.MODULE_CONTEXT) { nodes?.singleOrNull()?.let { moduleContext(session.project, it.value) } }
    sink.lazy(LangDataKeys.MODULE_CONTEXT_ARRAY) {
      moduleContexts(session.project, nodes?.mapNotNull { it.value }?.toTypedArray() ?: emptyArray()).toTypedArray()
    }
    // One group is built per project module from its module file path, whatever the selection.
    sink.lazy(ModuleGroup.ARRAY_DATA_KEY) {
      val moduleGroups: MutableList<ModuleGroup> = mutableListOf()
      val moduleGrouper = ModuleGrouper.instanceFor(session.project)
      moduleGrouper.allModules.forEach { module ->
        moduleGroups.add(ModuleGroup(listOf(module.moduleFilePath)))
        }
      moduleGroups.toTypedArray()
    }
  }

  /**
   * Only directories are checked, and names with no unloaded description are dropped.
   */
  private fun getUnloadedModules(project: Project, psiItems: List<PsiFileSystemItem>): List<UnloadedModuleDescription> {
    return psiItems.filterIsInstance<PsiDirectory>().mapNotNull {
      ProjectRootsUtil.findUnloadedModuleByContentRoot(it.virtualFile, project)?.let { name ->
        ModuleManager.getInstance(project).getUnloadedModuleDescription(name)
      }
    }
  }

  /**
   * Lookup order: the value itself, then the containing file of a PSI value, then the node's
   * virtual file. A PSI value with no containing file returns null without reaching the
   * virtual-file lookup.
   */
  private fun findPsiFileSystemItem(node: AbstractTreeNode<*>): PsiFileSystemItem? {
    (node.value as? PsiFileSystemItem)?.let { return it }
    (node.value as? PsiElement)?.let { return it.containingFile }
    (node as? ProjectViewNode<*>)?.virtualFile?.let { return PsiUtilCore.findFileSystemItem(node.project, it) }
    return null
  }
}
