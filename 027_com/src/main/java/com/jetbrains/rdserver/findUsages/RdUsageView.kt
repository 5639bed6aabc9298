/*
 * Acts as a usage view with no Swing UI of its own: it mirrors found usages into an
 * RdUsagesSession model so a remote client can show and navigate them. Appends, clears and
 * search-state changes go into a UsagesQueue, which is drained by a coroutine launched in init.
 * That coroutine calls back into MyUsagesState, which converts each Usage to an RdUsageBase, binds
 * its file, records it locally by index, and then pushes it to the session on EDT. Client
 * navigation requests come back as indices that are resolved against the local Usages store.
 */
package com.jetbrains.rdserver.findUsages

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.WriteIntentReadAction
import com.intellij.openapi.application.readAction
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.util.Disposer
import com.intellij.pom.Navigatable
import com.intellij.usages.ReadWriteAccessUsage
import com.intellij.usages.Usage
import com.intellij.usages.UsageInfo2UsageAdapter
import com.intellij.usages.UsageTarget
import com.intellij.usages.UsageView
import com.intellij.usages.UsageViewPresentation
import com.intellij.usages.impl.UsageViewEx
import com.intellij.usages.rules.PsiElementUsage
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.ide.model.RdAddPerformOperationActionRequest
import com.jetbrains.rd.ide.model.RdMergeableUsage
import com.jetbrains.rd.ide.model.RdTextRange
import com.jetbrains.rd.ide.model.RdUsage
import com.jetbrains.rd.ide.model.RdUsageBase
import com.jetbrains.rd.ide.model.RdUsageGroup
import com.jetbrains.rd.ide.model.RdUsagePosition
import com.jetbrains.rd.ide.model.RdUsageUpdateInfo
import com.jetbrains.rd.ide.model.RdUsagesSession
import com.jetbrains.rd.ui.icons.toModel
import com.jetbrains.rd.util.Logger
import com.jetbrains.rd.util.error
import com.jetbrains.rd.util.getLogger
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.requests.getEngine
import com.jetbrains.rdserver.vfs.bind
import com.jetbrains.rdserver.vfs.createDocumentIdFromFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.future.asCompletableFuture
import org.jetbrains.annotations.ApiStatus
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.Action
import javax.swing.JComponent
import javax.swing.JLabel

/**
 * Subclasses supply only the optional filtering manager; protocol handlers are installed once in
 * init, and the coroutines launched there are tied to this view's nested lifetime.
 */
abstract class RdUsageView(
  val session: ClientProjectSession,
  protected val targets: Array<out UsageTarget>,
  val usageSession: RdUsagesSession,
  private val presentation: UsageViewPresentation,
) : UsageViewEx {
  /**
   * Local index-to-Usage store filled in addUsages with the same indices sent to the client, so
   * navigation and getUsages can resolve them.
   */
  protected val usages: Usages = Usages()
  /**
   * Passed to UsagesQueue so its processing loop calls back into this view's add, clear and
   * publish steps.
   */
  private val usagesState = MyUsagesState()

  protected val lifetime: Lifetime = defineNestedLifetime().lifetime
  private val cs: CoroutineScope = lifetime.coroutineScope

  private val usagesQueue: UsagesQueue = UsagesQueue(usagesState)
  /**
   * Taken from the shared UsageView.COUNTER, so each constructed view gets a different id.
   */
  private val uniqueUsageViewId = UsageView.COUNTER.getAndIncrement()
  /**
   * incrementAndGet makes the first converted usage get 1, and both RdMergeableUsage and RdUsage
   * draw from this one counter.
   */
  private val uniqueUsageIdCounter = AtomicInteger()
  /**
   * Runs inside the base constructor, before subclass property initializers have run, so an
   * implementation can rely only on constructor arguments.
   */
  private val filteringManager: BackendUsageFilteringManager? = createFilteringManager()

  protected abstract fun createFilteringManager(): BackendUsageFilteringManager?

  @ApiStatus.Internal
  override fun getId(): Int = uniqueUsageViewId

  /**
   * The queue consumer must be running before any appendUsage, because enqueueing alone does not
   * convert or publish anything.
   */
  init {
    cs.launch(ClientId.coroutineContext()) {
      usagesQueue.manage()
    }

    if (filteringManager != null) {
      cs.launch(ClientId.coroutineContext()) {
        filteringManager.manageFilteringOptions()
      }
    }

    // Answers every update request the same way, whatever index is passed.
    usageSession.usages.updateItem.set { _: Int ->
      RdUsageUpdateInfo(true, RdTextRange(-1, -1))
    }

    // The index the client sends is one that addUsages registered through usages.addIndexedUsages;
    // an unknown index is only logged.
    usageSession.usages.navigateTo.set { usageNavigationData ->
      WriteIntentReadAction.run {
        val usage = usages.getUsageByIndex(usageNavigationData.index)
        if (usage != null) {
          usage.navigate(usageNavigationData.requestFocus)
        }
        else {
          logger.error { "No usage with index=" + usageNavigationData.index }
        }
      }
    }

    // Targets are indexed in the order of the constructor array; each target is cast to
    // Navigatable, so a non-navigatable target throws here.
    usageSession.targets.navigateTo.advise(lifetime) { usageTargetNavigationData ->
      val usageTarget = targets[usageTargetNavigationData.index]
      (usageTarget as Navigatable).navigate(usageTargetNavigationData.requestFocus)
    }
  }

  override fun appendUsage(usage: Usage) {
    usagesQueue.enqueueUsage(usage)
  }

  /**
   * Every usage is enqueued before the waiting coroutine starts, so the returned future completes
   * only after this batch has been handled by the queue.
   */
  override fun appendUsagesInBulk(usages: Collection<Usage>): CompletableFuture<*> {
    for (usage in usages) {
      usagesQueue.enqueueUsage(usage)
    }
    return cs.launch(ClientId.coroutineContext()) {
      usagesQueue.awaitLastSubmissionProcessed()
    }.asCompletableFuture()
  }

  fun clear() {
    usagesQueue.enqueueClear()
  }

  override fun includeUsages(usages: Array<out Usage>) {
    logger.error { "This operation is not supported yet for remote usage view" }
  }

  override fun excludeUsages(usages: Array<out Usage>) {
    logger.error { "This operation is not supported yet for remote usage view" }
  }

  override fun addButtonToLowerPane(runnable: Runnable, text: String) {
    logger.error { "This operation is not supported yet for remote usage view" }
  }

  override fun addButtonToLowerPane(action: Action) {
    logger.error { "This operation is not supported yet for remote usage view" }
  }

  override fun setAdditionalComponent(component: JComponent?) {
    logger.error { "This operation is not supported yet for remote usage view" }
  }

  override fun addPerformOperationAction(
    processRunnable: Runnable,
    commandName: String?,
    cannotMakeString: String,
    shortDescription: String,
    checkReadOnlyStatus: Boolean,
  ) {
    // The order matters: the action is offered only after pending patches are gone, the search is
    // marked finished, and all queued usages have reached the client.
    cs.launch(Dispatchers.EDT + ClientId.coroutineContext()) {
      // pending patches and queued usages must be processed before the action is registered
      val engine = session.appSession.getEngine()
      engine.awaitNoPatches()

      // Only enqueues the state change; the await that follows also covers it.
      setSearchInProgress(false)

      usagesQueue.awaitLastSubmissionProcessed()

      val request = RdAddPerformOperationActionRequest(commandName, cannotMakeString, shortDescription, checkReadOnlyStatus)
      val task = usageSession.addPerformOperationAction.start(lifetime, request)
      // processRunnable runs only when the client reports Success; other task results are ignored.
      task.result.advise(lifetime) { result ->
        when (result) {
          is RdTaskResult.Success -> {
            processRunnable.run()
          }
        }
      }
    }
  }

  override fun getPresentation(): UsageViewPresentation {
    return presentation
  }

  override fun getExcludedUsages(): Set<Usage> {
    return emptySet()
  }

  override fun getSelectedUsages(): Set<Usage> {
    logger.error { "This operation is not supported yet for remote usage view" }
    return emptySet()
  }

  override fun getUsages(): Set<Usage> {
    return usages.getUsagesAsSet()
  }

  override fun getComponent(): JComponent {
    logger.error { "RdUsageView does not have UI components" }
    return JLabel()
  }

  override fun searchHasBeenCancelled(): Boolean {
    logger.error { "This operation is not supported yet for remote usage view" }
    return false
  }

  override fun cancelCurrentSearch() {
    logger.error { "This operation is not supported yet for remote usage view" }
  }

  override fun associateProgress(indicator: ProgressIndicator) {
    logger.error { "This operation is not supported yet for remote usage view" }
  }

  override fun getSortedUsages(): List<Usage> {
    return usages.getUsagesAsList()
  }

  override fun waitForUpdateRequestsCompletion() {
    logger.error { "This operation is not supported yet for remote usage view" }
  }

  override fun setSearchInProgress(searchInProgress: Boolean) {
    usagesQueue.enqueueSetSearchInProgress(searchInProgress)
  }

  override fun searchFinished() {
    setSearchInProgress(false)
  }

  override fun removeUsage(usage: Usage) {
    logger.error { "This operation is not supported yet for remote usage view" }
  }

  override fun selectUsages(usages: Array<out Usage>) {
    logger.error { "This operation is not supported yet for remote usage view" }
  }

  /**
   * Disposal goes through Disposer, so anything registered under this view is disposed with it.
   */
  override fun close() {
    Disposer.dispose(this)
  }

  override fun dispose() {
  }

  override fun isSearchInProgress(): Boolean {
    // An unset value counts as still searching, so a view that never received searchFinished
    // reports true.
    return usageSession.isSearchComplete.valueOrNull != true
  }

  override fun addPerformOperationAction(
    processRunnable: Runnable,
    commandName: String?,
    cannotMakeString: String,
    shortDescription: String,
  ) {
    addPerformOperationAction(processRunnable, commandName, cannotMakeString, shortDescription, true)
  }

  override fun getUsagesCount(): Int {
    // Counts the items already published to the session, which can lag behind usages still waiting
    // in the queue.
    return usageSession.usages.items.size
  }

  override fun removeUsagesBulk(usages: Collection<Usage>) {
    logger.error { "This operation is not supported yet for remote usage view" }
  }

  /**
   * Callbacks invoked by UsagesQueue; each one updates local state first and changes the session
   * model only inside withContext(Dispatchers.EDT).
   */
  private inner class MyUsagesState : RdUsagesState {
    override suspend fun addUsages(newUsages: Collection<Usage>) {
      // the grouping rules support is obtained on EDT first
      withContext(Dispatchers.EDT) {
        // convertGroups later calls getInstance from a read action off EDT, so the instance must
        // already exist by then.
        BackendUsageGroupingRulesSupport.getInstance(session)
      }
      // associateWith keeps the order of newUsages; a duplicate usage becomes one map entry,
      // though the id counter has still advanced for each conversion.
      val rdUsages = withContext(Dispatchers.Default) {
        newUsages.associateWith { convertUsage(it) }
      }
      // Binds each usage's file to the app session so the document identifiers sent with the
      // usages can be resolved by the client.
      readAction {
        for (usage in newUsages) {
          val virtualFile = usage.tryGetVirtualFile()
          if (virtualFile != null) {
            virtualFile.bind(session.appSession, false)
          }
        }
      }
      // Local indices are stored before the client receives the items, so a navigation request for
      // a new item never arrives first.
      usages.addIndexedUsages(rdUsages.map { it.value.index to it.key })
      if (LOG.isTraceEnabled) LOG.trace("Flushing filtered indices before adding usages")
      // Pending filter results for earlier indices are sent before the new items appear.
      filteringManager?.sendFilteredIndicesNow()
      withContext(Dispatchers.EDT) {
        if (LOG.isTraceEnabled) LOG.trace("Adding usage indices from ${rdUsages.values.firstOrNull()?.index} to ${rdUsages.values.lastOrNull()?.index}")
        usageSession.usages.items.add(rdUsages.values.toList())
      }
    }

    /**
     * Clears in the same order as adding: local store, then filter state, then the client list on
     * EDT.
     */
    override suspend fun clearUsages() {
      usages.clear()
      if (LOG.isTraceEnabled) LOG.trace("Clearing filtered indices")
      filteringManager?.clear()
      withContext(Dispatchers.EDT) {
        if (LOG.isTraceEnabled) LOG.trace("Clearing usages")
        usageSession.usages.items.clear()
      }
    }

    override suspend fun publishSearchInProgress(isSearchInProgress: Boolean) {
      if (LOG.isTraceEnabled) LOG.trace("Flushing filtered indices before changing isSearchInProgress")
      filteringManager?.sendFilteredIndicesNow()
      withContext(Dispatchers.EDT) {
        if (LOG.isDebugEnabled) LOG.debug("Set isSearchComplete=${!isSearchInProgress}")
        // The model stores completion, the inverse of the in-progress flag.
        usageSession.isSearchComplete.set(!isSearchInProgress)
      }
    }

    /**
     * A known position yields an RdMergeableUsage with the position's offsets; otherwise it yields
     * an RdUsage with rich text and the PSI element's range, or 0..0 when there is no element.
     * Usages that are not ReadWriteAccessUsage count as both read and write.
     */
    suspend fun convertUsage(usage: Usage): RdUsageBase = readAction {
      val position = convertPosition(usage)
      val isAccessedForReading = (usage as? ReadWriteAccessUsage)?.isAccessedForReading ?: true
      val isAccessedForWriting = (usage as? ReadWriteAccessUsage)?.isAccessedForWriting ?: true
      val psiElement = (usage as? PsiElementUsage)?.element
      val virtualFile = usage.tryGetVirtualFile()
      val rdDocumentIdentifier = createDocumentIdFromFile(session.appSession, virtualFile)

      if (position != null) {
        RdMergeableUsage(
          position,
          uniqueUsageIdCounter.incrementAndGet(),
          usage.presentation.plainText,
          isAccessedForReading,
          isAccessedForWriting,
          position.startOffset,
          position.endOffset,
          rdDocumentIdentifier,
          usage.presentation.icon?.toModel(),
          convertGroups(usage),
          null,
          false
        )
      } else {
        RdUsage(
          usage.presentation.text.toRichText(),
          uniqueUsageIdCounter.incrementAndGet(),
          usage.presentation.plainText,
          isAccessedForReading,
          isAccessedForWriting,
          psiElement?.textRange?.startOffset ?: 0,
          psiElement?.textRange?.endOffset ?: 0,
          rdDocumentIdentifier,
          usage.presentation.icon?.toModel(),
          convertGroups(usage),
          null,
          false
        )
      }
    }

    /**
     * Gives one RdUsageGroup for each parent group of each supported rule, flattened in rule
     * order; rules that return no parents add nothing.
     */
    private fun convertGroups(usage: Usage) = BackendUsageGroupingRulesSupport.getInstance(session).supportedRules.flatMap { rule ->
      rule.getParentGroupsFor(usage, targets).map {
        RdUsageGroup(
          rule.id,
          it.presentableGroupText,
          it.icon?.toModel()
        )
      }
    }

    private fun convertPosition(usage: Usage): RdUsagePosition? {
      // Returns null when there is no PSI element, containing file or document, which sends
      // convertUsage down the plain RdUsage path.
      val element = (usage as? PsiElementUsage)?.element ?: return null
      val viewProvider = element.containingFile?.viewProvider ?: return null
      val document = viewProvider.document ?: return null

      val usageInfo2UsageAdapter = usage as? UsageInfo2UsageAdapter
      // The adapter's navigation range wins over the element's full text range when it is present.
      val textRange = usageInfo2UsageAdapter?.navigationRange ?: element.textRange

      val line = document.getLineNumber(textRange.startOffset)
      // Example: line starts at offset 100 and range is 104..110, giving column 4, startColumn 4
      // and endColumn 10.
      val column = textRange.startOffset - document.getLineStartOffset(line)

      val startColumn = textRange.startOffset - document.getLineStartOffset(line)
      // Both columns are measured from the start line, so a range that ends on a later line gives
      // an endColumn past that line's length.
      val endColumn = textRange.endOffset - document.getLineStartOffset(line)

      return RdUsagePosition(
        line,
        column,
        startColumn,
        endColumn,
        textRange.startOffset,
        textRange.endOffset,
        viewProvider.virtualFile.path
      )
    }
  }
  companion object {
    /**
     * Shared by all instances for reporting unknown navigation indices and calls this view does
     * not support.
     */
    private val logger: Logger = getLogger<RdUsageView>()
  }
}
