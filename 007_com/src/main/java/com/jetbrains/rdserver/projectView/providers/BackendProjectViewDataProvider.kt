/*
 * Answers action data requests for a remote client's project view selection. The factory takes the
 * client project session and the selection from the incoming provider and wraps them in a
 * per-request provider. Each lookup reads the selected nodes again, resolves them to file system
 * items and answers the requested key from those nodes or items. Copy, cut, paste and delete
 * providers are handed out only when the client has file write access.
 */
package com.jetbrains.rdserver.projectView.providers

import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.impl.ModuleGroup
import com.intellij.ide.projectView.impl.moduleContext
import com.intellij.ide.projectView.impl.moduleContexts
import com.intellij.ide.util.DeleteHandler
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.CustomizedDataContext
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.module.ModuleGrouper
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.rdserver.actions.BackendActionDataProvider
import com.jetbrains.rdserver.actions.BackendDataKeys
import com.jetbrains.rdserver.actions.timestamps.BackendProjectViewSelection
import com.jetbrains.rdserver.permissions.ClientPermissionManager
import com.jetbrains.rdserver.projectView.BackendIdeView

class BackendProjectViewDataProvider : BackendActionDataProvider {

  /**
   * Contributes no provider unless both the session and the selection are present in the incoming
   * data.
   */
  override fun create(dataProvider: DataProvider): DataProvider? {
    val session = BackendDataKeys.PROJECT_SESSION.getData(dataProvider) ?: return null
    val selection = BackendDataKeys.PROJECT_VIEW_SELECTION.getData(dataProvider) ?: return null
    return Provider(session, selection)
  }

  private class Provider(private val session: ClientProjectSession,
                         private val selection: BackendProjectViewSelection) : DataProvider {

    /**
     * The selection is read again on every call. Every key gets null when no selected node is a
     * ProjectViewNode, or when none of them resolves to a file system item.
     */
    override fun getData(dataId: String): Any? {
      val nodes = selection.getNodes(session)
      val projectViewNodes: List<ProjectViewNode<*>> = nodes.filterIsInstance<ProjectViewNode<*>>()
      if (projectViewNodes.isEmpty()) return null
      
      val selectedItemsArray = projectViewNodes.mapNotNull { it.findPsiFileSystemItem() }.toTypedArray()
      if (selectedItemsArray.isEmpty()) return null
      
      // The delegator is built for every request, before the key is checked, even when the key is
      // unrelated to clipboard actions.
      val copyPasteDelegator = BackendCopyPasteDelegator(session, selectedItemsArray.toList<PsiElement>().toTypedArray())
      
      when {
        CommonDataKeys.NAVIGATABLE_ARRAY.`is`(dataId) -> return projectViewNodes.toTypedArray<ProjectViewNode<*>>()
        // Only nodes that resolved to a file system item are included, so this array can be
        // shorter than the navigatable array.
        PlatformDataKeys.VIRTUAL_FILE_ARRAY.`is`(dataId) -> return selectedItemsArray.map(PsiFileSystemItem::getVirtualFile).toTypedArray()
        CommonDataKeys.VIRTUAL_FILE.`is`(dataId) -> return selectedItemsArray.firstOrNull()?.virtualFile
        LangDataKeys.IDE_VIEW.`is`(dataId) -> return BackendIdeView(selectedItemsArray)
        LangDataKeys.PSI_ELEMENT_ARRAY.`is`(dataId) -> return projectViewNodes.mapNotNull { it.value as? PsiElement }.toTypedArray<PsiElement>()
        // Nodes whose value is not a PsiElement are skipped, so this can differ from the first
        // file item.
        LangDataKeys.PSI_ELEMENT.`is`(dataId) -> return projectViewNodes.firstNotNullOfOrNull { it.value as? PsiElement }
        LangDataKeys.PASTE_TARGET_PSI_ELEMENT.`is`(dataId) -> {
          // Prefers the first selected directory; otherwise it uses the directory of the first
          // selected file that has one. For example, selecting file a.txt in src together with
          // directory lib yields lib.
          return selectedItemsArray.filterIsInstance<PsiDirectory>().firstOrNull()
                 ?: selectedItemsArray.firstNotNullOfOrNull { (it as? PsiFile)?.containingDirectory }
        }
        
        // Each clipboard and delete provider goes through the same write access gate as the
        // others.
        PlatformDataKeys.COPY_PROVIDER.`is`(dataId) -> return withCheckingPermissions {
          copyPasteDelegator.copyProvider
        }
        PlatformDataKeys.CUT_PROVIDER.`is`(dataId) -> return withCheckingPermissions {
          copyPasteDelegator.cutProvider
        }
        PlatformDataKeys.PASTE_PROVIDER.`is`(dataId) -> return withCheckingPermissions {
          copyPasteDelegator.pasteProvider
        }
        PlatformDataKeys.DELETE_ELEMENT_PROVIDER.`is`(dataId) -> return withCheckingPermissions {
          DeleteHandler.DefaultDeleteProvider()
        }
        
        // Yields a module only when the selected items that belong to a module all share the same
        // one. Two distinct modules, or none, give null.
        PlatformCoreDataKeys.MODULE.`is`(dataId) -> return selectedItemsArray.mapNotNull(ModuleUtilCore::findModuleForPsiElement).distinct().singleOrNull()
        LangDataKeys.MODULE_CONTEXT.`is`(dataId) -> {
          // A module context is computed only for a single selected node. Otherwise EXPLICIT_NULL
          // is returned instead of a plain null.
          val module = projectViewNodes.singleOrNull()?.let { node -> moduleContext(session.project, node.value) }
          return module ?: CustomizedDataContext.EXPLICIT_NULL
        }
        LangDataKeys.MODULE_CONTEXT_ARRAY.`is`(dataId) -> return moduleContexts(session.project, projectViewNodes.mapNotNull { it.value }.toTypedArray()).toTypedArray()
        // The selection is ignored here: there is one group per project module, each built from
        // that module's file path.
        ModuleGroup.ARRAY_DATA_KEY.`is`(dataId) -> return ModuleGrouper.instanceFor(session.project)
          .getAllModules()
          .map { module -> ModuleGroup(listOf(module.moduleFilePath)) }
          .toTypedArray()
      }
      
      return null
    }
    
    /**
     * The getter runs only when the session has write access, so nothing is created for read-only
     * clients.
     */
    private fun withCheckingPermissions(getter: () -> Any?): Any? {
      val permissionManager = ClientPermissionManager.getInstance(session)
      return if (permissionManager.hasFileWriteAccess()) getter() else null
    }

    /**
     * Tries the node value as a file system item first, then the file containing a PSI value. For
     * project view nodes it falls back to the node's virtual file.
     */
    private fun AbstractTreeNode<*>.findPsiFileSystemItem(): PsiFileSystemItem? =
      when {
        this.value is PsiFileSystemItem -> this.value as PsiFileSystemItem
        this.value is PsiElement -> (this.value as PsiElement).containingFile
        this is ProjectViewNode<*> -> {
          val file = this.virtualFile
          if (file != null) {
            PsiUtilCore.findFileSystemItem(this.project, file)
          }
          else {
            null
          }
        }
        else -> null
      }

  }
  
}
