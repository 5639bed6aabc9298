/*
 * Mirrors one backend project view pane's asynchronous tree into a remote protocol model and
 * answers that model's client requests. Every tree node gets an integer id; the root uses null.
 * Those ids let the client expand, select, navigate and drag-and-drop. The Swing tree-model
 * callbacks run on the EDT. They capture the event data and then launch background work in a
 * single-threaded coroutine scope, which registers ids and writes item descriptors into the model.
 * Client requests also run in that scope, so the id maps are only touched by one coroutine at a
 * time. They switch to the UI context only when they read the tree.
 */
package com.jetbrains.rdserver.projectView

import com.intellij.codeWithMe.asContextElement
import com.intellij.codeWithMe.assertClientIdConsistency
import com.intellij.ide.FileSelectInContext
import com.intellij.ide.projectView.ProjectView
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.impl.AbstractProjectViewPane
import com.intellij.ide.projectView.impl.ProjectViewImpl
import com.intellij.ide.projectView.impl.ProjectViewListener
import com.intellij.ide.projectView.impl.nodes.getVirtualFileForNodeOrItsPSI
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.runReadActionBlocking
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.rd.util.withUiContext
import com.intellij.openapi.util.ActionCallback
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.platform.backend.navigation.NavigationRequest
import com.intellij.platform.backend.navigation.NavigationRequests
import com.intellij.platform.ide.navigation.NavigationOptions
import com.intellij.platform.ide.navigation.NavigationService
import com.intellij.platform.util.coroutines.childScope
import com.intellij.psi.PsiElement
import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.tree.StructureTreeModel
import com.intellij.ui.tree.TreeVisitor
import com.intellij.util.application
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.ui.tree.TreeUtil
import com.jetbrains.codeWithMe.model.AbstractRdProjectViewDndAction
import com.jetbrains.codeWithMe.model.AbstractRdProjectViewDndResult
import com.jetbrains.codeWithMe.model.DndEmptyResult
import com.jetbrains.codeWithMe.model.DndFileFromBackendToClientFs
import com.jetbrains.codeWithMe.model.DndFileFromClientFsToBackend
import com.jetbrains.codeWithMe.model.DndItemsInsideSelf
import com.jetbrains.codeWithMe.model.RdColoredFragment
import com.jetbrains.codeWithMe.model.RdProjectViewAsyncPane
import com.jetbrains.codeWithMe.model.RdProjectViewItem
import com.jetbrains.codeWithMe.model.RdProjectViewItemDescriptor
import com.jetbrains.codeWithMe.model.RdProjectViewNavigateByPath
import com.jetbrains.codeWithMe.model.RdProjectViewNavigation
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.util.toRdTask
import com.jetbrains.rd.ide.model.RdDndTargetType
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.model.RdSimpleTextAttributes
import com.jetbrains.rd.platform.codeWithMe.util.toModel
import com.jetbrains.rd.ui.icons.toModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rd.util.threading.SynchronousScheduler
import com.jetbrains.rdserver.vfs.fromModel
import java.io.File
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener
import javax.swing.tree.TreePath
import kotlin.coroutines.resume
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Listens to the pane's async tree model and keeps the protocol model's items, selection and
 * refresh signals in step with it.
 */
class BackendProjectViewPaneBinding(lifetime: Lifetime, parentScope: CoroutineScope, val session: ClientProjectSession, val provider: BackendProjectPaneProvider, val model: RdProjectViewAsyncPane) : TreeModelListener {
  companion object {
    private val logger = logger<BackendProjectViewPaneBinding>()
  }

  /**
   * Parallelism 1 makes this scope run one coroutine at a time, which lets idToNode, nodeToId and
   * nextId be shared without locks. The client id element gives every launched coroutine the
   * session's client id, which assertContext checks.
   */
  val scope: CoroutineScope = parentScope.childScope(Dispatchers.Default.limitedParallelism(1) + session.clientId.asContextElement(),
                                                    true)

  private val pane = provider.getProjectViewPane()

  /**
   * Read directly only by the init block's listener wiring. Every other read goes through the
   * EDT-asserting asyncTreeModel getter.
   */
  private val asyncTreeModelField = provider.createAsyncTreeModel(lifetime)

  // Should be called only on EDT
  private val asyncTreeModel: AsyncTreeModel
    get() {
      ThreadingAssertions.assertEventDispatchThread()
      return asyncTreeModelField
    }

  // Need to use:
  // - node's 'id' for node's updates on protocol level
  // - node's 'object' for node's tree navigation (expanding) on IDE's model level
  private val idToNode = hashMapOf<Int?, Any>()
  /**
   * These two maps are kept as inverses of each other: registering or removing a node updates
   * both. The null key stands for the root, which has no protocol id.
   */
  private val nodeToId = hashMapOf<Any, Int?>()
  /**
   * Ids are handed out in increasing order and never reused, even when a node is re-registered.
   */
  private var nextId = 1

  init {
    // When the project view schedules an update for this pane, the structure model underneath is
    // invalidated so the async model reloads and emits change events.
    val projectViewListener = object : ProjectViewListener {
      override fun paneUpdateScheduled(pane: AbstractProjectViewPane) {
        if (pane == this@BackendProjectViewPaneBinding.pane) {
          val structureTreeModel = asyncTreeModelField.getModel() as StructureTreeModel<*>?
          structureTreeModel?.invalidateAsync()
        }
      }
    }

    // subscribe to project view changes
    session.project.messageBus.connect(lifetime.createNestedDisposable()).subscribe(ProjectViewListener.TOPIC, projectViewListener)

    // start reacting to events that should be indicated on the client side
    asyncTreeModelField.addTreeModelListener(this)
    // Removes the listener when the lifetime ends, so no events reach a binding whose scope is
    // gone.
    lifetime.onTermination {
      asyncTreeModelField.removeTreeModelListener(this)
    }

    // handle client's requests:
    model.expand.set(SynchronousScheduler) { _, id ->
      scope.async {
        expandByIdSuspending(id)
      }.toRdTask()
    }

    model.expandByPath.set(SynchronousScheduler) { _, path ->
      scope.async {
        expandByPathSuspending(path)
      }.toRdTask()
    }

    // The argument here is an RdFileId, so this calls the overload that returns the found node's
    // id, or -1.
    model.expandById.set(SynchronousScheduler) { _, path ->
      scope.async {
        expandByIdSuspending(path)
      }.toRdTask()
    }

    model.navigate.set(SynchronousScheduler) { _, navigationRequest ->
      scope.async {
        navigateSuspending(navigationRequest)
      }.toRdTask()
    }

    model.navigateByPath.set(SynchronousScheduler) { _, navigationRequest ->
      scope.async {
        navigateByPathSuspending(navigationRequest)
      }.toRdTask()
    }

    model.dnd.set(SynchronousScheduler) { _, dndRequest ->
      scope.async {
        dragAndDropSuspending(dndRequest)
      }.toRdTask()
    }

    // selection
    model.selection.advise(lifetime) { id ->
      if ((model.selection as RdProperty<Int?>).isLocalChange) return@advise

      scope.launch {
        selectSuspending(id)
      }
    }
    model.select.advise(lifetime) { request ->
      scope.launch {
        selectFromFrontend(request.fileId, request.filePath, request.requestFocus)
      }
    }


    // The asyncTreeModel getter asserts the EDT, so the binding has to be constructed on the EDT.
    // Syncing starts only if the model already has a root; otherwise treeStructureChanged starts
    // it later.
    asyncTreeModel.root?.also { root ->
      scope.launch {
        startSyncingSuspending(root)
      }
    }
  }

  /**
   * Runs the backup visitor only when the first visitor found nothing that has a registered id.
   */
  fun select(visitor: TreeVisitor, backupVisitor: TreeVisitor?, requestFocus: Boolean): Job {
    return scope.launch {
      val result = selectSuspending(visitor, requestFocus)
      if (!result && backupVisitor != null) {
        selectSuspending(backupVisitor, requestFocus)
      }
    }
  }

  /**
   * The backup visitor matches by file alone. It is built only when both an element and a file are
   * given and the registry key does not disable it. That way a file can still be selected when the
   * element-based search misses.
   */
  fun select(element: PsiElement?, virtualFile: VirtualFile?, requestFocus: Boolean): ActionCallback {
    val visitor = provider.createSelectVisitor(element, virtualFile) ?: return ActionCallback.DONE

    val backupVisitor = if (element != null && virtualFile != null && !Registry.`is`("async.project.view.support.extra.select.disabled")) {
      AbstractProjectViewPane.createVisitor(null, virtualFile)
    }
    else null

    val actionCallback = ActionCallback()
    // The callback is set done when the job ends normally and rejected with the error message when
    // it fails or is cancelled.
    select(visitor, backupVisitor, requestFocus).invokeOnCompletion(asCompletionHandler(actionCallback))

    return actionCallback
  }

  /**
   * Converts a coroutine completion into the ActionCallback outcome. A null cause means success.
   */
  private fun asCompletionHandler(actionCallback: ActionCallback): (Throwable?) -> Unit = { error ->
    if (error == null) {
      actionCallback.setDone()
    }
    else {
      actionCallback.reject(error.message)
    }
  }

  /**
   * Resolves the file from fileId first, reading it inside a read action, and uses filePath only
   * when no id is given. The resolved file is then selected through the project view's select-in
   * target for this pane, on the EDT. Any missing piece is logged and the request is dropped.
   */
  internal suspend fun selectFromFrontend(fileId: RdFileId?, filePath: String?, requestFocus: Boolean) {
    val projectView = ProjectView.getInstance(session.project) as? ProjectViewImpl
    if (projectView == null) {
      logger.warn("ProjectViewImpl is not available")
      return
    }

    val selectInTarget = projectView.getSelectInTarget(provider.getProjectViewPane().id)
    if (selectInTarget == null) {
      logger.warn("ProjectViewSelectInTarget is not available")
      return
    }

    val file = if (fileId != null) readAction { fromModel(fileId, session.appSession) } else filePath?.let {
      VfsUtil.findFileByIoFile(File(it), true)
    }
    if (file == null) {
      logger.warn("Virtual file for ${fileId}(path=${filePath}) is not found")
      return
    }

    val selectInContext = FileSelectInContext(session.project, file)
    withContext(Dispatchers.EDT) {
      selectInTarget.selectIn(selectInContext, requestFocus)
    }
  }

  /**
   * Finds the visitor's path on the UI context and publishes the last node's id as the model
   * selection. It returns false when no path is found or the node has no registered id; the root
   * maps to null and so also counts as not found.
   */
  private suspend fun selectSuspending(visitor: TreeVisitor, requestFocus: Boolean): Boolean {
    // should be called from the binding scope (Dispatchers.Default with limitedParallelism(1))

    assertContext { "Select via visitor..." }

    val treePath = withUiContext {
      findPath(visitor)
    }

    logger.trace("Finish selecting")

    treePath ?: return false
    
    val lastPathComponent = treePath.lastPathComponent ?: return false
    val selectedId = nodeToId[lastPathComponent] ?: return false

    if (logger.isTraceEnabled()) {
      logger.trace("Set selection into protocol model: ${printNode(selectedId)}")
    }

    model.selection.set(selectedId)
    if (requestFocus) {
      // Fired only after the selection is set, so the client activates the view with the new
      // selection already in place.
      model.activate.fire()
    }

    return true
  }

  /**
   * Maps a client-side selection id back to a tree node and announces it to application-level
   * listeners on the UI context. Unknown ids are ignored.
   */
  internal suspend fun selectSuspending(id: Int?) {
    // should be called from the binding scope (Dispatchers.Default with limitedParallelism(1))

    assertContext { "Select ${id}..." }

    val node = idToNode[id] ?: return
    val treeNode = getModelNode(node) ?: return
    withUiContext {
      publisher().onModelSelectionChanged(this@BackendProjectViewPaneBinding, treeNode)
    }

  }

  /**
   * A synchronous publisher, so the listeners run before withUiContext returns.
   */
  private fun publisher(): BackendProjectViewBindingListener = application.messageBus.syncPublisher(BackendProjectViewBindingListener.TOPIC)

  /**
   * Sends root element and wait for expand requests from client side.
   */
  private suspend fun startSyncingSuspending(root: Any) {
    // should be called from the binding scope (Dispatchers.Default with limitedParallelism(1))

    assertContext { "Start syncing..." }

    // put root node into collections
    idToNode[null] = root
    // Registers the root under the null id, so expand, select and child events can treat the root
    // like any other parent.
    nodeToId[root] = null

    // show children of root node
    expandByIdSuspending(null)
  }

  /**
   * Handles a client expand request for a registered id; null means the root. A count of 0 means
   * the tree shows no children yet. In that case the client is told to refresh the node and that
   * its children are loaded, so it stops waiting. A nonzero count fires nothing here.
   */
  private suspend fun expandByIdSuspending(id: Int?) {
    // should be called from the binding scope (Dispatchers.Default with limitedParallelism(1))

    assertContext { "Expand node ${id}..." }

    val node = idToNode[id] ?: run {
      logger.warn("Can not find node for id $id")
      return
    }

    val childrenCount = withUiContext {
      asyncTreeModel.getChildCount(node)
    }
    if (childrenCount == 0) {
      // collection of "children" might be empty at that moment but at that point we know that item can potentially have children
      logger.trace { "Refresh node $id (children collection is empty)" }
      model.update.fire(id)
      // mark "children loaded" for the leaf node
      model.childrenLoaded.fire(id)
    }
  }

  /**
   * Returns the id of the node that matches the file, or -1 when the file, the visitor, the path
   * or the id mapping is missing. For the controlling session, the local pane also selects the
   * file before the path is searched.
   */
  private suspend fun expandByIdSuspending(path: RdFileId): Int {
    assertContext { "Expanding project view to the file '$path'..." }
    val file = readAction { fromModel(path, session.appSession) }
    if (file == null) {
      logger.warn("Virtual file for $path is not found")
      return -1
    }

    val treePath = withUiContext {
      val visitor = provider.createSelectVisitor(file)
      if (visitor == null) {
        logger.warn("Can not create tree visitor for '$file'")
        return@withUiContext null
      }

      if (session.isController) {
        pane.select(null, file, true)
      }
      findPath(visitor)
    }
    val selectedNode = treePath?.lastPathComponent
    if (selectedNode == null) {
      logger.warn("Can not expand tree to '$path' - visitor found no matching items in the model")
      return -1
    }
    val selectedId = nodeToId[selectedNode] ?: run {
      logger.warn("Can not expand tree to '$path' - missing id mapping")
      return -1
    }

    logger.trace { "Expand tree to '$path': $selectedId" }
    return selectedId
  }

  /**
   * Does the same lookup as the RdFileId overload but starts from a local file system path. The
   * visitor is created inside a write-intent read action, and the local pane selection is not
   * changed.
   */
  internal suspend fun expandByPathSuspending(path: String): Int {
    assertContext { "Expanding project view to the file '$path'..." }
    val file: VirtualFile? = VfsUtil.findFileByIoFile(File(path), true)
    VirtualFileManager.getInstance().findFileByUrl("file://$path")
    if (file == null) {
      logger.warn("Virtual file for $path is not found")
      return -1
    }

    val treePath = withUiContext {
      val visitor = writeIntentReadAction {
        provider.createSelectVisitor(file) ?: run {
          logger.warn("Can not create tree visitor for '$file'")
          return@writeIntentReadAction null
        }
      } ?: return@withUiContext null

      findPath(visitor)
    }
    val selectedNode = treePath?.lastPathComponent
    if (selectedNode == null) {
      logger.warn("Can not expand tree to '$path' - visitor found no matching items in the model")
      return -1
    }
    val selectedId = nodeToId[selectedNode] ?: run {
      logger.warn("Can not expand tree to '$path' - missing id mapping")
      return -1
    }

    logger.trace { "Expand tree to '$path': $selectedId" }
    return selectedId
  }

  /**
   * drag and drop request support
   */
  internal suspend fun dragAndDropSuspending(dndRequest: AbstractRdProjectViewDndAction): AbstractRdProjectViewDndResult {
    assertThreadAndClientId(dndRequest)
    val backendRequest = mapProtocolModelSourceToBackendModel(dndRequest) ?: return DndEmptyResult()

    return withUiContext {
      val handler = provider as BackendProjectPaneDnDSupport
      handler.execute(pane.tree, backendRequest, dndRequest.actionType, dndRequest.orderType)
    }
  }

  /**
   * Builds a readable source -> target line for the trace, evaluated only when tracing is on. It
   * then makes the usual thread and client-id assertions.
   */
  private fun assertThreadAndClientId(dndRequest: AbstractRdProjectViewDndAction) {
    assertContext {
      val source = when (dndRequest) {
        is DndItemsInsideSelf -> dndRequest.source.joinToString(",")
        is DndFileFromClientFsToBackend -> dndRequest.remoteFiles.joinToString(",")
        is DndFileFromBackendToClientFs -> dndRequest.source.joinToString(",")
        else -> "Unknown"
      }
      val target = when (dndRequest) {
        is DndItemsInsideSelf -> dndRequest.target
        is DndFileFromClientFsToBackend -> dndRequest.target
        else -> "Unknown"
      }
      "Dnd request: $source -> $target..."
    }
  }

  /**
   * Returns null for an unknown action type, when a required target id is unregistered, or when
   * none of the source ids resolve. The client-to-backend variant passes the remote file list
   * through unchanged.
   */
  private fun mapProtocolModelSourceToBackendModel(dndRequest: AbstractRdProjectViewDndAction): BackendProjectViewDndRequest? {
    return when (dndRequest) {
      is DndItemsInsideSelf -> {
        val source = findRealProjectViewNodesById(dndRequest.source) ?: return null
        val target = findRealProjectViewNodeById(dndRequest.target) ?: return null

        BackendProjectViewDndRequest.TreeNodes(source, target)
      }
      is DndFileFromClientFsToBackend -> {
        val target = findRealProjectViewNodeById(dndRequest.target) ?: return null
        BackendProjectViewDndRequest.FilesInClientFs(dndRequest.remoteFiles, target)
      }
      is DndFileFromBackendToClientFs -> {
        val source = findRealProjectViewNodesById(dndRequest.source) ?: return null
        BackendProjectViewDndRequest.FilesInBackendFs(source)
      }
      else -> null
    }
  }

  private fun findRealProjectViewNodeById(id: Int): AbstractTreeNode<*>? {
    return idToNode[id]?.let { getModelNode(it) }
  }

  /**
   * Unknown ids are silently dropped, and null is returned only when none resolve. For example,
   * ids [4, 9] with only 4 registered give a single node.
   */
  private fun findRealProjectViewNodesById(ids: List<Int>): List<AbstractTreeNode<*>>? {
    val nodes = ids.mapNotNull { findRealProjectViewNodeById(it) }.takeIf { it.isNotEmpty() }
    return nodes
  }

  /**
   * Unknown ids, nodes that are not tree nodes, and nodes with no navigation request are each
   * dropped. All that remain are navigated together with one set of options taken from the
   * request.
   */
  internal suspend fun navigateSuspending(navigationRequest: RdProjectViewNavigation) {
    // should be called from the binding scope (Dispatchers.Default with limitedParallelism(1))

    assertContext { "Navigate to node(s) ${navigationRequest.ids}..." }

    val nodes = navigationRequest.ids.mapNotNull { idToNode[it] }
    if (nodes.isEmpty()) {
      logger.warn("Can not find node(s) for ids ${navigationRequest.ids}")
      return
    }

    val treeNodes = nodes.mapNotNull { getModelNode(it) }
    if (treeNodes.isEmpty()) return

    val navigationRequests = treeNodes.mapNotNull { navigationRequest(it) }
    if (navigationRequests.isEmpty()) return

    val navigationOptions = NavigationOptions.defaultOptions()
      .requestFocus(navigationRequest.requestFocus)
      .openInRightSplit(navigationRequest.openInRightSplit)
    val navigationService : NavigationService = (session.project.serviceAsync<NavigationService>())
    navigationService.navigate(navigationRequests, navigationOptions)
  }

  /**
   * For a project view node with a file, this prefers opening the file source at offset -1. When
   * that is not possible, or yields null, it falls back to the node's own navigation request.
   */
  private suspend fun navigationRequest(node: AbstractTreeNode<*>): NavigationRequest? {
    return readAction {
      (node as? ProjectViewNode<*>)?.let {
        val virtualFile = it.virtualFile ?: return@let null
        NavigationRequests.getInstance().sourceNavigationRequest(session.project, virtualFile, -1, null)
      } ?: node.navigationRequest()
    }
  }

  internal suspend fun navigateByPathSuspending(navigationRequest: RdProjectViewNavigateByPath) {
    assertContext { "Navigate to file by path ${navigationRequest.path}..." }

    // The path is turned into a file URL, so it has to be an absolute local path.
    val file = VirtualFileManager.getInstance().findFileByUrl("file://${navigationRequest.path}") ?: run {
      logger.warn("Cannot find file by path ${navigationRequest.path}")
      return
    }

    val navigatable = readAction {
      NavigationRequests.getInstance().sourceNavigationRequest(session.project, file, -1, null)
    } ?: return

    val navigationOptions = NavigationOptions.defaultOptions()
      .requestFocus(navigationRequest.requestFocus)
    val navigationService : NavigationService = (session.project.serviceAsync<NavigationService>())
    navigationService.navigate(navigatable, navigationOptions)
  }

  /**
   * Looks the id up in the map directly, with no context assertion. Null returns the root node.
   */
  fun getNodeById(id: Int?): AbstractTreeNode<*>? {
    val node = idToNode[id] ?: return null
    return getModelNode(node)
  }

  suspend fun waitTreeModelReady() {
    // Polls every 10 ms until the async model is no longer processing. The getter asserts the EDT,
    // so this has to be called on the EDT.
    while (asyncTreeModel.isProcessing) {
      delay(10.milliseconds)
    }

    scope.async {
    }
  }

  // resolves the path on EDT through the async tree model
  private suspend fun findPath(visitor: TreeVisitor): TreePath? {
    // Resumes with the path once the model has processed the visitor, or with null when nothing
    // matched.
    return suspendCancellableCoroutine { continuation ->
      val promise = asyncTreeModel.accept(visitor, true)
      promise.onProcessed { path -> continuation.resume(path) }
    }
  }

  // called on EDT by the async tree model
  override fun treeStructureChanged(e: TreeModelEvent) {
    // Only a change at the root is handled: the root is registered again and its children are
    // expanded. Changes below the root are only logged.
    val root = asyncTreeModel.root

    if (e.treePath?.lastPathComponent == root) {
      runFromSwingContext {
        startSyncingSuspending(root!!)
      }
    }
    else {
      logger.warn("Not implemented event: treeStructureChanged for ${e.treePath?.lastPathComponent}")
    }
  }

  // called on EDT by the async tree model
  override fun treeNodesChanged(e: TreeModelEvent) {
    // Node, leaf flag and children are read here on the EDT, because the getter asserts it. Only
    // these captured values are passed on to the background coroutine.
    val node = e.treePath?.lastPathComponent
    val leaf = asyncTreeModel.isLeaf(node)
    val children: List<ChildInfo> = childrenWithInfo(e)
    runFromSwingContext {
      treeNodesChangedBackground(node, leaf, children)
    }
  }

  /**
   * First updates the parent's own descriptor, because its leaf state may have changed. It then
   * rebuilds the items of children that already have ids, keeping their ids. Children with no id
   * are skipped. childrenLoaded fires even when the child list was empty.
   */
  private fun treeNodesChangedBackground(node: Any?, leaf: Boolean, children: List<ChildInfo>) {
    assertContext()

    // update isLeaf for the node (because new children were appeared)
    refreshNode(node, leaf)

    iterateOverChildren(node, children) { _, id ->
      // refresh all non-new nodes
      for (child in children) {
        // refresh self
        val childId = nodeToId[child.child] ?: continue
        // The child's index from the event becomes its sort key in the new descriptor.
        val childItem = presentNode(child.child, child.index, child.isLeaf) ?: continue

        if (logger.isTraceEnabled()) {
          logger.trace("Update child: $childId ${printNode(child.child)} -> $id")
        }
        model.items[childId] = RdProjectViewItem(id, childItem)
      }
    }

    val id = node?.let { nodeToId[it] }
    model.childrenLoaded.fire(id)
  }

  // called on EDT by the async tree model
  override fun treeNodesInserted(e: TreeModelEvent) {
    val node = e.treePath?.lastPathComponent
    val leaf = asyncTreeModel.isLeaf(node)
    val children: List<ChildInfo> = childrenWithInfo(e)
    runFromSwingContext { treeNodesInsertedBackground(node, leaf, children) }
  }

  /**
   * Updates the parent's hasChildren flag, then gives every inserted child a fresh id and item
   * under the parent's id.
   */
  private fun treeNodesInsertedBackground(node: Any?, leaf: Boolean, children: List<ChildInfo>) {
    assertContext()

    iterateOverChildren(node, children) { treeNode, id ->
      // reload "self" (parent)
      refreshNodeOnChildrenChange(treeNode, id, leaf)

      for (child in children) {
        val childItem = presentNode(child.child, child.index, child.isLeaf) ?: continue

        // register node for ids mapping
        var childId = nodeToId[child.child]
        // A child that already has an id loses it, and its item is removed, before it gets a new
        // one. For example, with nextId 5, a child that was id 2 has item 2 removed and becomes id
        // 5, and nextId becomes 6.
        if (childId != null) {
          // if id is already registered, need for re-register id to node mapping (so, close to removing the node into treeNodesRemoved)
          idToNode.remove(childId)
          model.items.remove(childId)
        }
        childId = nextId
        nextId += 1

        idToNode[childId] = child.child
        nodeToId[child.child] = childId

        if (logger.isTraceEnabled()) {
          logger.trace("Insert child: $childId ${printNode(child.child)} -> $id")
        }
        model.items[childId] = RdProjectViewItem(id, childItem)
      }
    }

    val id = node?.let { nodeToId[it] }
    model.childrenLoaded.fire(id)
  }

  // called on EDT by the async tree model
  override fun treeNodesRemoved(e: TreeModelEvent) {
    val node = e.treePath?.lastPathComponent
    val leaf = asyncTreeModel.isLeaf(node)
    val children: List<ChildInfo> = childrenWithInfo(e)
    runFromSwingContext { treeNodesRemovedBackground(node, leaf, children) }
  }

  /**
   * Drops the id mapping and the item of each removed child, after updating the parent's
   * hasChildren flag.
   */
  private fun treeNodesRemovedBackground(node: Any?, leaf: Boolean, children: List<ChildInfo>) {
    assertContext()

    iterateOverChildren(node, children) { treeNode, id ->
      // reload "self" (parent)
      refreshNodeOnChildrenChange(treeNode, id, leaf)

      for (child in children) {
        val childId = nodeToId[child.child] ?: continue

        // check if it's safe to remove the node from the cache
        val parentId = model.items[childId]?.parentId
        // A child is removed only if it was filed under the parent this event names, or if its
        // stored parent is the root. For example, child 7 filed under parent 3 is removed by an
        // event for parent 3 but kept for an event for parent 5. When the event's parent is the
        // root, only children stored with a null parent are removed.
        if (parentId != null && (id == null || parentId != id)) continue

        nodeToId.remove(child.child)
        idToNode.remove(childId)

        if (logger.isTraceEnabled()) {
          logger.trace("Remove child: $childId ${printNode(child.child)}")
        }
        model.items.remove(childId)
      }
    }
  }


  /**
   * Does nothing at all for an empty child list, not even a parent refresh. Otherwise it runs the
   * action with the parent and its id (null for the root), then tells the client to refresh that
   * parent.
   */
  private fun iterateOverChildren(node: Any?, children: List<ChildInfo>, action: (treeNode: Any?, id: Int?) -> Unit) {
    assertContext()

    if (children.isEmpty()) {
      if (logger.isTraceEnabled()) {
        logger.trace("Skip children updating: ${printNode(node)}, children is null")
      }
      return
    }

    val id = node?.let { nodeToId[it] }
    action(node, id)

    logger.trace { "Refresh $id (children changed)" }
    model.update.fire(id)
  }

  // should be called explicitly from Dispatchers.Default with limitedParallelism(1)
  private fun refreshNode(node: Any?, leaf: Boolean) {
    assertContext()

    // update isLeaf for the node (because new children were appeared)
    if (node == null) return
    val id = nodeToId[node] ?: return

    // reload "self" (parent)
    val existingItem = model.items[id] ?: return
    val item = presentNode(node, existingItem.descriptor.sortKey, leaf) ?: return

    if (logger.isTraceEnabled()) {
      logger.trace("Update self: $id ${printNode(node)}")
    }
    model.items[id] = RdProjectViewItem(existingItem.parentId, item)

    logger.trace { "Refresh $id (updated)" }
    model.update.fire(id)
  }

  // should be called explicitly from Dispatchers.Default with limitedParallelism(1)
  private fun refreshNodeOnChildrenChange(node: Any?, id: Int?, leaf: Boolean) {
    assertContext()

    // update isLeaf for the node (because new children were appeared)
    if (node == null) return
    if (id == null) return

    // reload "self" (parent)
    val existingItem = model.items[id] ?: return

    // only the isLeaf information is updated for the node
    val item = RdProjectViewItemDescriptor(
      presentation = existingItem.descriptor.presentation,
      icon = existingItem.descriptor.icon,
      hasChildren = !leaf,
      canNavigate = existingItem.descriptor.canNavigate,
      canNavigateToSource = existingItem.descriptor.canNavigateToSource,
      expandOnDoubleClick = existingItem.descriptor.expandOnDoubleClick,
      scope = existingItem.descriptor.scope,
      isDirectory = existingItem.descriptor.isDirectory,
      fileStatus = existingItem.descriptor.fileStatus,
      path = existingItem.descriptor.path,
      sortKey = existingItem.descriptor.sortKey,
      dndTargetType = existingItem.descriptor.dndTargetType
    )
    if (logger.isTraceEnabled()) {
      logger.trace("Update node because children were changed: $id ${printNode(node)}")
    }
    model.items[id] = RdProjectViewItem(existingItem.parentId, item)

    logger.trace { "Refresh ${existingItem.parentId} (children count changed)" }
    model.update.fire(existingItem.parentId)
  }

  /**
   * Builds the client descriptor from the tree node's presentation. The file is taken from the
   * node, or from its PSI element, or from the provider, and decides the path and directory flag.
   * Returns null when the value is not a tree node.
   */
  private fun presentNode(node: Any, sortOrder: Int, isLeaf: Boolean): RdProjectViewItemDescriptor? {
    assertContext()

    val treeNode = getModelNode(node) ?: return null

    // File lookup and the navigation checks below touch PSI, so each runs in a blocking read
    // action on this background thread.
    val virtualFile = runReadActionBlocking {
      getVirtualFileForNodeOrItsPSI(treeNode) ?: provider.getVirtualFile(treeNode)
    }

    val presentation = treeNode.presentation
    val path = virtualFile?.path
    val isDirectory = virtualFile?.isDirectory ?: false

    val coloredFragments = presentation.coloredText.map { coloredFragment ->
      RdColoredFragment(coloredFragment.text, coloredFragment.toolTip, coloredFragment.attributes.toModel())
    }.toMutableList()
    if (coloredFragments.isEmpty()) {
      // fall back to the presentable text when no colored text is provided
      coloredFragments.add(RdColoredFragment(presentation.presentableText ?: "", presentation.tooltip, RdSimpleTextAttributes(null, null, null, 0)))
    }
    val fileStatus = treeNode.fileStatus.id
    // The scope is computed only when the provider asks for it; otherwise the client gets null.
    val scopeModel = if (provider.shouldProvideScope(treeNode)) {
      runReadActionBlocking { ProjectScopeUtils.getScope(session.project, virtualFile) }
    }
    else null

    val icon = presentation.getIcon(false)?.toModel()
    // Providers without DnD support give every node the default target type.
    val dndTargetType = (provider as? BackendProjectPaneDnDSupport)?.getType(treeNode) ?: RdDndTargetType.Default

    val item = RdProjectViewItemDescriptor(
      presentation = coloredFragments,
      icon = icon,
      hasChildren = !isLeaf,
      canNavigate = runReadActionBlocking { treeNode.canNavigate() },
      canNavigateToSource = runReadActionBlocking { treeNode.canNavigateToSource() },
      expandOnDoubleClick = runReadActionBlocking { treeNode.expandOnDoubleClick() },
      scope = scopeModel,
      isDirectory = isDirectory,
      fileStatus = fileStatus,
      path = path,
      sortKey = sortOrder,
      dndTargetType = dndTargetType
    )

    return item
  }

  private fun getModelNode(node: Any?): AbstractTreeNode<*>? {
    return TreeUtil.getAbstractTreeNode(node)
  }

  /**
   * Used only for trace text. It prefers the presentable text and otherwise joins the colored
   * fragments, so a node with neither prints as an empty quoted string.
   */
  private fun printNode(node: Any?): String {
    if (node == null) return "NULL"
    val treeNode = getModelNode(node) ?: return node.toString()

    val presentableText = treeNode.presentation.presentableText
    if (!presentableText.isNullOrBlank()) return "\"$presentableText\""

    return "\"${treeNode.presentation.coloredText.joinToString(separator = "") { it.text }}\""
  }

  /**
   * This is the only route from the EDT callbacks into the binding scope. The action runs later on
   * the scope's single worker, not inside the Swing callback.
   */
  private fun runFromSwingContext(action: suspend () -> Unit) {
    ThreadingAssertions.assertEventDispatchThread()
    scope.launch {
      action()
    }
  }

  /**
   * The message lambda is only evaluated when tracing is on. The checks themselves always run: the
   * call must be on a background thread, and the client id must match the session's.
   */
  private fun assertContext(lazyMessage: (() -> String)? = null) {
    if (lazyMessage != null) {
      if (logger.isTraceEnabled()) {
        logger.trace(lazyMessage())
      }
    }

    ThreadingAssertions.assertBackgroundThread()
    assertClientIdConsistency(session.clientId, BackendProjectViewPaneBinding::class.java.name)
  }

  /**
   * Data copied from one tree event on the EDT, so the background step does not have to query the
   * tree model again.
   */
  class ChildInfo(val child: Any, val index: Int, val isLeaf: Boolean)

  /**
   * Pairs each child with its index from the event, minus one, and its leaf state. An event
   * without children gives an empty list, which iterateOverChildren then skips.
   */
  private fun childrenWithInfo(event: TreeModelEvent): List<ChildInfo> {
    ThreadingAssertions.assertEventDispatchThread()
    return event.children?.mapIndexed { index, child ->
      ChildInfo(child, event.childIndices[index] - 1, asyncTreeModel.isLeaf(child))
    }.orEmpty()
  }
}
