/*
 * Supplies a structure tree for a file with no editor by asking the backend to build it over the
 * protocol and copying the received children under a placeholder root. Construction launches an
 * EDT coroutine on the model's lifetime: it resolves the document, reuses or binds its id, starts
 * the keep-alive, subscribes to the structure host's tree and then fires the build request. Trees
 * for other document ids are ignored, and registered model listeners are notified whenever the
 * root's children change. Disposal releases the keep-alive, if one was started, before terminating
 * the lifetime, which ends the coroutine and the subscription.
 */
package com.jetbrains.rdclient.fileStructure

import com.intellij.ide.structureView.FileEditorPositionListener
import com.intellij.ide.structureView.ModelListener
import com.intellij.ide.structureView.StructureViewModel
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.util.treeView.smartTree.Filter
import com.intellij.ide.util.treeView.smartTree.Grouper
import com.intellij.ide.util.treeView.smartTree.NodeProvider
import com.intellij.ide.util.treeView.smartTree.ProvidingTreeModel
import com.intellij.ide.util.treeView.smartTree.Sorter
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.FileStatus
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.CodeStructureTreeNode
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.codeStructureTreeModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.FrontendBundle
import com.jetbrains.rdclient.client.frontendProjectSession
import com.jetbrains.rdclient.client.frontendProjectSessionOrNull
import com.jetbrains.rdclient.client.protocolModel
import com.jetbrains.rdclient.document.FrontendDocumentHost
import com.jetbrains.rdclient.document.getDocumentId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Structure view model for a file without an editor: the file's document is bound (if needed) and kept
 * alive, the backend is asked to build the structure for that document
 * (`CodeStructureTreeModel.buildForDocument`), and the received tree is shown under a single root.
 */
internal class DocumentKeyedProtocolStructureViewModel(
  val project: Project,
  private val virtualFile: VirtualFile,
  private val mySorters: Array<Sorter>,
  private val myFilters: Array<Filter> = arrayOf(),
  private val myNodeProviders: Collection<NodeProvider<*>> = emptyList(),
) : StructureViewModel, StructureViewModel.ElementInfoProvider, StructureViewModel.ExpandInfoProvider, ProvidingTreeModel {
  companion object {
    private val LOG = logger<DocumentKeyedProtocolStructureViewModel>()
  }

  /**
   * Every tree the backend builds arrives through this host's structureTree, so adopt must filter
   * by document id.
   */
  private val myStructureHost = FrontendFileStructureHost.getInstance(project)
  /**
   * Owns the request coroutine and the structureTree subscription; it is terminated in dispose.
   */
  private val myLifetimeDef = LifetimeDefinition()
  /**
   * A set, so a listener added twice is notified only once per change.
   */
  private val myModelListeners = HashSet<ModelListener>()

  private val myEditorPositionListeners = HashSet<FileEditorPositionListener>()

  // Document id this model requested the structure for (keep-alive started); the keep-alive is
  // released via [FrontendDocumentHost.stopKeepAliveDocumentModelById] on disposal.
  @Volatile
  private var myDocumentId: RdDocumentId? = null

  // Starts as the loading placeholder; its children are replaced by [adopt] or [showEmpty].
  private val root = createLoadingRoot()

  /**
   * Runs after root and myLifetimeDef are initialised, because the launched coroutine uses both;
   * moving these fields below init would break that.
   */
  init {
    requestStructure()
  }

  /**
   * The placeholder has no children and carries the progress message in both text slots. The view
   * shows it until adopt or showEmpty replaces its children.
   */
  private fun createLoadingRoot(): ProtocolStructureViewTreeElement =
    ProtocolStructureViewTreeElement(
      null,
      CodeStructureTreeNode(
        0,
        emptyList(),
        emptyList(),
        emptyList(),
        false,
        0,
        0,
        FrontendBundle.message("structure.view.progress.backend.request"),
        FrontendBundle.message("structure.view.progress.backend.request"),
        null,
        null,
        false,
      ),
      arrayOf(),
      project,
      null,
      null,
    )

  private fun requestStructure() {
    myLifetimeDef.lifetime.coroutineScope.launch(Dispatchers.EDT) {
      // Reading the document requires read access. The result is null when the file has no
      // document, and then the tree is emptied instead of requested.
      val document = readAction { FileDocumentManager.getInstance().getDocument(virtualFile) }
      if (document == null) {
        LOG.warn("No document for ${virtualFile.path}; editor-free structure can't be requested.")
        showEmpty()
        return@launch
      }
      // Without a project session the coroutine stops without calling showEmpty, so the root keeps
      // showing the loading placeholder.
      val session = project.frontendProjectSessionOrNull?.appSession ?: return@launch

      // Reuse an existing binding or bind the document now.
      val backendDocHost = FrontendDocumentHost.getInstance(session)
      // bindDocument runs only when the document has no id yet. Either path may yield null, which
      // is handled below.
      val documentId = document.getDocumentId(session) ?: backendDocHost.bindDocument(document)
      if (documentId == null) {
        LOG.warn("Could not bind a document id for ${virtualFile.path}; editor-free structure can't be requested.")
        showEmpty()
        return@launch
      }

      // Keep the document model alive for the lifetime of this model.
      backendDocHost.startKeepAliveDocumentModelById(documentId)
      // Set only after the keep-alive starts, so dispose stops only a keep-alive that this model
      // began. Volatile because dispose reads it outside this coroutine.
      myDocumentId = documentId

      // Subscribing before firing the request means a reply cannot arrive unobserved. A value that
      // is not a ProtocolStructureViewTreeElement makes the cast throw.
      myStructureHost.structureTree.advise(myLifetimeDef.lifetime) { (_, model) ->
        adopt(model as ProtocolStructureViewTreeElement, documentId)
      }
      if (LOG.isTraceEnabled) {
        LOG.trace("Requesting editor-free structure for ${virtualFile.path} (documentId=$documentId)")
      }
      project.frontendProjectSession.protocolModel.codeStructureTreeModel.buildForDocument.fire(documentId)
    }
  }

  /**
   * Shows the children of a received structure, but only if it belongs to the requested document.
   */
  private fun adopt(model: ProtocolStructureViewTreeElement, requestedDocumentId: RdDocumentId) {
    // For example, a tree built for another file's request carries a different id and is dropped,
    // leaving the current children unchanged.
    if (model.documentId != requestedDocumentId) {
      return
    }

    // Only the children are taken, so the root node itself is still the placeholder.
    root.children = model.children

    for (listener in myModelListeners) {
      listener.onModelChanged()
    }
  }

  /**
   * With no children, isAlwaysLeaf reports the root as a leaf, and it shows no expand sign.
   */
  private fun showEmpty() {
    root.children = arrayOf()

    for (listener in myModelListeners) {
      listener.onModelChanged()
    }
  }

  override fun getRoot(): StructureViewTreeElement = root

  // No editor, so there is no current editor element.
  override fun getCurrentEditorElement(): Any? = null

  override fun getElementStatus(element: Any): FileStatus = FileStatus.NOT_CHANGED

  /**
   * The plus sign appears exactly when the element has at least one child.
   */
  override fun isAlwaysShowsPlus(element: StructureViewTreeElement?): Boolean = !isAlwaysLeaf(element)

  /**
   * Assumes every element comes from this model's protocol tree; a null or foreign element fails
   * the cast.
   */
  override fun isAlwaysLeaf(element: StructureViewTreeElement?) = (element as ProtocolStructureViewTreeElement).children.size == 0

  /**
   * A node expands automatically when it has no icon or exactly one child. Otherwise it expands
   * only if it is one of the code tree's tracked root nodes, and it does not expand when that tree
   * or its value is absent. For example, an iconed node with three children that is not tracked
   * stays collapsed.
   */
  override fun isAutoExpand(element: StructureViewTreeElement): Boolean {
    val element = element as ProtocolStructureViewTreeElement
    if (element.protocolTreeNode.icon == null || element.protocolTreeNode.children.size == 1) {
      return true
    }

    val trackedRoots = element.codeTree?.treeNodes?.valueOrNull?.treeNodes ?: return false
    return element.protocolTreeNode in trackedRoots
  }

  override fun isSmartExpand() = false
  override fun shouldEnterElement(element: Any?) = true

  override fun getGroupers(): Array<Grouper> = arrayOf()

  override fun getSorters(): Array<Sorter> = mySorters

  override fun getFilters(): Array<Filter> = myFilters

  override fun getNodeProviders() = myNodeProviders

  /**
   * Node providers are handed to the view, but each one is reported as disabled.
   */
  override fun isEnabled(provider: NodeProvider<*>) = false

  override fun addEditorPositionListener(listener: FileEditorPositionListener) {
    myEditorPositionListeners.add(listener)
  }

  override fun removeEditorPositionListener(listener: FileEditorPositionListener) {
    myEditorPositionListeners.remove(listener)
  }

  override fun addModelListener(modelListener: ModelListener) {
    myModelListeners.add(modelListener)
  }

  override fun removeModelListener(modelListener: ModelListener) {
    myModelListeners.remove(modelListener)
  }

  override fun dispose() {
    // The keep-alive is stopped only when a request got far enough to set the id and the session
    // still exists; otherwise this step is skipped.
    myDocumentId?.let { documentId ->
      project.frontendProjectSessionOrNull?.appSession?.let { session ->
        val backendDocHost = FrontendDocumentHost.getInstance(session)
        backendDocHost.stopKeepAliveDocumentModelById(documentId)
      }
    }

    myLifetimeDef.terminate()
    myModelListeners.clear()
    myEditorPositionListeners.clear()
  }
}
