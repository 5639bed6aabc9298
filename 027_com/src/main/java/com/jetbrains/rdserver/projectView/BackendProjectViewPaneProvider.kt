/*
 * Serves the backend's "ProjectPane" and carries out drag-and-drop requests that arrive from a
 * client. The entry point dispatches on the request kind. Drops of tree nodes are resolved to PSI
 * elements and passed to the platform's copy or move handler. Client files dropped onto a backend
 * directory are copied by a coroutine launched in a separate project scope. Backend files dragged
 * out are converted to remote addresses for the client. Only the backend-to-client path can return
 * a non-empty result, so the client never learns how the other drops turned out.
 */
package com.jetbrains.rdserver.projectView

import com.intellij.ide.projectView.impl.ProjectViewDropTarget
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.application.readAction
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFileUtil
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.jetbrains.codeWithMe.model.AbstractRdProjectViewDndResult
import com.jetbrains.codeWithMe.model.DndEmptyResult
import com.jetbrains.codeWithMe.model.DndFileFromBackendToClientFsResult
import com.jetbrains.rd.ide.model.RdDndActionType
import com.jetbrains.rd.ide.model.RdDndOrderType
import com.jetbrains.rd.ide.model.RdDndTargetType
import com.jetbrains.rd.ide.model.RemoteFileAddress
import com.jetbrains.rdserver.clipboard.RemoteFileLoadingScopeProvider
import com.jetbrains.rdserver.clipboard.allowFileTransmissionAndConvertToRemoteAddress
import com.jetbrains.rdserver.clipboard.isRemoteFileCopyingAllowed
import com.jetbrains.rdserver.ui.feelLuckUi.ModalUIShowPolicy

import javax.swing.JTree

import kotlinx.coroutines.launch

class BackendProjectViewPaneProvider(project: Project) : BackendProjectViewAsyncPaneProvider(project, "ProjectPane"), BackendProjectPaneDnDSupport {
  /**
   * Every node of this pane reports the Default drop target type.
   */
  override fun getType(node: AbstractTreeNode<*>): RdDndTargetType {
    return RdDndTargetType.Default
  }

  override fun isDndEnabled(session: ClientProjectSession): Boolean {
    // Drag-and-drop is refused whenever ModalUIShowPolicy forbids modal UI for the session's
    // application session.
    if (!ModalUIShowPolicy.canShowModalUI(session.appSession)) return false

    return true
  }

  override suspend fun execute(
    tree: JTree,
    request: BackendProjectViewDndRequest,
    actionType: RdDndActionType,
    orderType: RdDndOrderType): AbstractRdProjectViewDndResult {
    // The when is used as an expression with no else, so it covers every request kind and a new
    // kind needs a branch here.
    return when (request) {
      is BackendProjectViewDndRequest.TreeNodes -> {
        executeProjectViewNodeDrop(request, actionType, createProjectViewDropTarget(tree))
      }
      is BackendProjectViewDndRequest.FilesInBackendFs -> {
        executeFileDropToClientFs(request)
      }
      is BackendProjectViewDndRequest.FilesInClientFs -> {
        executeFileDropToBackendFs(request)
      }
    }
  }

  private fun createProjectViewDropTarget(tree: JTree): ProjectViewDropTarget {
    return ProjectViewDropTargetAdapter(tree, project)
  }

  private fun executeProjectViewNodeDrop(
    request: BackendProjectViewDndRequest.TreeNodes,
    type: RdDndActionType,
    dropTarget: ProjectViewDropTarget,
  ): AbstractRdProjectViewDndResult {

    // The elvis covers the whole when, so a Link drop and a null from either factory both end in
    // an empty result.
    val dropHandler = when (type) {
      RdDndActionType.Copy -> dropTarget.createCopyHandler()
      RdDndActionType.Move -> dropTarget.createMoveHandler()
      RdDndActionType.Link -> null
    } ?: return DndEmptyResult() // not supported operation

    val pane = getProjectViewPane()
    // Only the first element of the target node is used; a node with no elements leaves toElement
    // null.
    val toElement = pane.getElementsFromNode(request.targetNode).firstOrNull()

    val elements = request.sourceNodes
      .flatMap { pane.getElementsFromNode(it) }
      .filterNotNull()
      .filterNot {
        // With a null target, isDropRedundant is never called and every source element is kept.
        toElement?.let { toElement -> dropHandler.isDropRedundant(it, toElement) } ?: false
      }
      .toTypedArray()
    val dropContext = ProjectViewDropTarget.DropContext(
      elements,
      toElement,
      null
    )
    // If filtering leaves nothing, e.g. every source is redundant for the target, doDrop is
    // skipped.
    if (elements.isNotEmpty()) {
      dropHandler.doDrop(dropContext) // executing the action
    }
    return DndEmptyResult()
  }

  private fun executeFileDropToBackendFs(
    request: BackendProjectViewDndRequest.FilesInClientFs,
  ): AbstractRdProjectViewDndResult {
    if (!isRemoteFileCopyingAllowed()) return DndEmptyResult()

    // singleOrNull aborts when the target node maps to zero or several elements, stricter than the
    // firstOrNull used for node drops.
    val element = getProjectViewPane()
                    .getElementsFromNode(request.targetNode)
                    .singleOrNull()
    ?: return DndEmptyResult()

    // Only a directory can receive client files; any other element ends the drop with an empty
    // result.
    val targetDirectory =
      if (element is PsiDirectory) {
        element.virtualFile!!
      }
      else {
        // operation not implemented
        return DndEmptyResult()
      }

    val remoteSessions = ClientSessionsManager.getAppSessions(ClientKind.REMOTE)
    // Copying goes ahead only with exactly one remote application session; with none or several,
    // nothing is copied.
    val clientSession = remoteSessions.singleOrNull() ?: return DndEmptyResult()

    // The copy runs asynchronously, so this method returns before any file arrives, and errors in
    // that coroutine never reach the returned result.
    RemoteFileLoadingScopeProvider
      .getInstance(project)
      .coroutineScope.launch(
        block = FileDropToBackendFsAction(request, targetDirectory, this, clientSession)
      )
    return DndEmptyResult()
  }

  private suspend fun executeFileDropToClientFs(
    request: BackendProjectViewDndRequest.FilesInBackendFs,
  ): AbstractRdProjectViewDndResult {
    if (!isRemoteFileCopyingAllowed()) return DndEmptyResult()
    val pane = getProjectViewPane()

    // extracts files to be dropped on the client side
    val sourceLocalFiles: List<RemoteFileAddress>? = readAction {
      request.sourceNodes.asSequence()
        .mapNotNull { node -> pane.getElementsFromNode(node).firstOrNull() }
        .filterIsInstance<PsiFile>()
        .map { psiElement -> psiElement.virtualFile }
        .filter { file -> VirtualFileUtil.isFile(file) }
        .map { file -> allowFileTransmissionAndConvertToRemoteAddress(file.toNioPath()) }
        .toList()
        .ifEmpty { null }
    }

    if (sourceLocalFiles == null)
      return DndEmptyResult()
    return DndFileFromBackendToClientFsResult(sourceLocalFiles)
  }


}
