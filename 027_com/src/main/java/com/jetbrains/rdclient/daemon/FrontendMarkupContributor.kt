/*
 * Mirrors backend highlighter events from a protocol markup model into a frontend markup model
 * through markupAdapter. bind subscribes to the added, updated, removed and cleared signals; each
 * handler applies the change at once unless the suppressor asks to hold it, in which case the work
 * is parked in storage and a merged flush is queued. flushHighlighters later applies parked
 * updates, registrations and deletions when the queue fires or the suppressor is released. Every
 * model passes through highlighterRepairer first, and storage holds the id-to-backing-highlighter
 * map that all handlers and reconcile share. Each mutation runs inside update, which drives
 * isUpdating and isFlushedFlow.
 */
package com.jetbrains.rdclient.daemon

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.TextRange
import com.intellij.util.application
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import com.jetbrains.ide.model.highlighterRegistration.IdeaTextAttributesKey
import com.jetbrains.ide.model.highlighterRegistration.TextAttributesKeyModel
import com.jetbrains.rd.ide.editor.markup.backendProperties
import com.jetbrains.rd.ide.model.GutterMarkHighlighterModel
import com.jetbrains.rd.ide.model.HighlighterElement
import com.jetbrains.rd.ide.model.HighlighterModel
import com.jetbrains.rd.ide.model.ImageIconModel
import com.jetbrains.rd.ide.model.RdHighlighterPosition
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rdclient.daemon.suppressors.ProtocolSuppressableMarkupModel
import com.jetbrains.rdclient.daemon.util.isBackendBulb
import com.jetbrains.rdclient.daemon.util.isBackendHighlighter
import com.jetbrains.rdclient.daemon.util.prettyPrint as highlightersPrettyPrint
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.jetbrains.annotations.TestOnly

internal class FrontendMarkupContributor(
  val lifetime: Lifetime,
  val markupAdapter: FrontendMarkupAdapter,
  private val highlighterRepairer: HighlighterRangeRepairer,
  val storage: RecyclingHighlighterStorage,
  private val suppressor: FrontendMarkupSuppressor
) {
  companion object {
    private val LOG = logger<FrontendMarkupContributor>()

    /**
     * Appends a nested description of a key and its fallback chain, indenting each level by two
     * spaces per depth. A key A whose fallback B has no fallback gives the lines "A (", "
     * fallback: B (", "    fallback: NULL", "  )", ")". A null key or a non-IDEA key ends the
     * recursion with a one-line marker.
     */
    fun TextAttributesKeyModel?.prettyPrint(result: StringBuilder, depth: Int = 0) {
      if (this == null) {
        result.append("[NULL KEY]").append('\n')
        return
      }

      if (this !is IdeaTextAttributesKey) {
        result.append("[NON-IDEA KEY]").append('\n')
        return
      }

      val indent = " ".repeat(2)

      result.append(externalName).append(" (").append('\n')
        .append(indent.repeat(depth + 1))
        .append("fallback: ")

      when (val fallback = this.fallback) {
        null -> result.append("NULL").append('\n')
        else -> fallback.prettyPrint(result, depth = depth + 1)
      }
      result.append(indent.repeat(depth)).append(")").append('\n')
    }
  }


  /**
   * Fires when a model can't be repaired and is tracked as invalid, or when a previously replaced
   * highlighter is no longer replaced by any suppression handler.
   */
  private val highlighterDroppedSignal = Signal<HighlighterModel>()
  val highlighterDropped: ISource<HighlighterModel> get() = highlighterDroppedSignal
  /**
   * True only while an update block runs; reset in its finally clause.
   */
  var isUpdating: Boolean = false
    private set

  private var suppressableMarkup: ProtocolSuppressableMarkupModel? = null
  /**
   * Ids withheld because a FrontendHighlighterSuppressionHandler replaced them. These never get a
   * backing highlighter in storage. An id leaves the set when it is removed, when all highlighters
   * are cleared, or when an update shows it is no longer replaced.
   */
  private val suppressedHighlighterIds: MutableSet<Long> = mutableSetOf()
  /**
   * Requests arriving within a 50 ms window are merged. The queue is disposed together with the
   * contributor's lifetime.
   */
  private val mergingUpdateQueue =
    MergingUpdateQueue(
      name = "FrontendMarkupContributor.mergingUpdateQueue",
      mergingTimeSpan = 50,
      isActive = true,
      null,
      lifetime.createNestedDisposable()
    )

  /**
   * False while any update block runs; afterwards it holds storage.isFlushed(), so collectors can
   * wait for parked work to drain.
   */
  private val isFlushedFlowMutable = MutableStateFlow(value = false)

  val isFlushedFlow: StateFlow<Boolean> = isFlushedFlowMutable.asStateFlow()

  /**
   * Runs the flush on the application thread in the captured modality. Suppression and lifetime
   * are checked again at that point, because either can change between queueing and running.
   */
  private inner class MergingUpdateTask(private val modality: ModalityState) : Update(modality) {
    override fun run() {
      application.invokeLater({
        if (suppressor.isSuppressed() == MarkupSuppressionKind.NONE && lifetime.isAlive) {
          LOG.trace { "MergingUpdateTask.run&invokeLater: call flushHighlighters(). modality: $modality" }
          flushHighlighters()
        }
      }, modality)
    }

    // A task absorbs another one whose modality equals or is dominated by its own, so a burst of
    // requests collapses into one flush.
    override fun canEat(update: Update): Boolean = when (update) {
      !is MergingUpdateTask -> false
      else -> {
        val modality = update.modality
        this.modality == modality || this.modality.dominates(modality)
      }
    }
  }

  /**
   * Nothing is queued while suppression is active; the released callback registered in bind
   * performs the flush then instead.
   */
  private fun queueUpdateIfNeed() {
    if (suppressor.isSuppressed() == MarkupSuppressionKind.NONE) {
      val state = ModalityState.current()
      mergingUpdateQueue.queue(MergingUpdateTask(state))
    }
  }

  /**
   * Applies parked work in a fixed order: pending updates to existing highlighters, then pending
   * registrations (each first offered for recycling), then pending deletions in one bulk call, and
   * finally one bulk add of the registrations that could not reuse a backing highlighter. Repairer
   * history is shrunk at the end.
   */
  private fun flushHighlighters() {
    update {
      LOG.debug { "highlighter flush triggered!" }
      LOG.trace { "highlighters in $markupAdapter: ${markupAdapter.allHighlighters.size}" }

      val notUpdated = storage.flushNotUpdated()
      if (notUpdated.isNotEmpty()) {
        for ((oldBackingHighlighter, highlighterUpdate) in notUpdated) {
          val highlighter = oldBackingHighlighter as RangeHighlighterEx
          val (highlighterModel, extensions) = highlighterUpdate
          // Updates target already registered highlighters, so a failed repair here is only
          // logged, not recorded as invalid or signalled.
          val model =
            repair(highlighterModel, trackInvalid = false)
          if (model == null) {
            LOG.warn("Received unrepairable update for highlighter during flush. Model: " + highlighterModel.highlightersPrettyPrint())
            continue
          }
          markupAdapter.updateHighlighter(highlighter, HighlighterElement(model, extensions))
        }
      }

      val notReused = mutableListOf<HighlighterElement>()
      val notRegistered = storage.flushNotRegistered()
      if (notRegistered.isNotEmpty()) {
        LOG.trace { "Flushing to markup ${notRegistered.size} not registered highlighters" }
        notRegistered.forEach { highlighterUpdate ->
          val (highlighterModel, extensions) = highlighterUpdate
          val model = repair(highlighterModel, trackInvalid = true)
          if (model == null) {
            LOG.warn("Invalid highlighters are presented in notRegistered highlighters during flush")
            return@forEach
          }
          val newElement = HighlighterElement(model, extensions)
          val reusedBackingHighlighter = recycle(newElement)
          if (reusedBackingHighlighter == null) {
            notReused += newElement
          }
        }
        val reused = notRegistered.size - notReused.size
        LOG.trace { "Reused $reused highlighters during flush" }
      }

      val notDeleted = storage.flushNotDeleted()
      if (notDeleted.isNotEmpty()) {
        LOG.trace { "Deleting ${notDeleted.size} highlighters from markup" }
        markupAdapter.bulkRemoveHighlighters(notDeleted)
      }
      if (notReused.isNotEmpty()) {
        LOG.trace { "Registering last portion of ${notReused.size} highlighters which have failed at reusing" }
        // bulkAddHighlighters returns highlighters aligned by index with its input list, which is
        // how each new one is stored under its model id.
        val newHighlighters = markupAdapter.bulkAddHighlighters(notReused)
        for (index in newHighlighters.indices) {
          storage.addHighlighter(notReused[index].highlighter.id, newHighlighters[index])
        }
      }

      highlighterRepairer.shrinkHistory()
    }
  }

  /**
   * Each element is repaired first, so an unrepairable model is recorded and signalled even if a
   * handler would have replaced it. Replaced models only record their id. Additions the suppressor
   * holds are recycled or queued, and the rest go to markup in one bulk call.
   */
  private fun highlightersAdded(added: List<HighlighterElement>) {
    update {
      val toBulkAdd = mutableListOf<HighlighterElement>()
      added.forEach {
        val highlighterModel = it.highlighter
        val extensions = it.extensions
        // Checked only when JVM assertions are enabled; otherwise a duplicate id would simply be
        // added again.
        assert(storage[highlighterModel.id] == null) {
          "Multiple highlighter registration on IDEA-side! id: ${highlighterModel.id} model: ${highlighterModel.highlightersPrettyPrint()}"
        }
        val repairedModel = repair(highlighterModel, trackInvalid = true) ?: return@forEach

        if (isReplaced(highlighterModel)) {
          suppressedHighlighterIds += highlighterModel.id
          return@forEach
        }

        val newElement = HighlighterElement(repairedModel, extensions)

        if (suppressor.shouldSuppressAddition(highlighterModel.properties)) {
          val reusedBackingHighlighter = recycle(newElement)
          if (reusedBackingHighlighter == null) {
            // The queued element is the unrepaired original; flushHighlighters repairs it again
            // when the queue is drained.
            storage.queueRegistration(it)
            queueUpdateIfNeed()
          }
        }
        else {
          toBulkAdd += newElement
        }
      }
      if (toBulkAdd.isNotEmpty()) {
        val newTMs = markupAdapter.bulkAddHighlighters(toBulkAdd)
        for (index in newTMs.indices) {
          storage.addHighlighter(toBulkAdd[index].highlighter.id, newTMs[index])
        }
      }
    }
  }

  /**
   * Asks the registered suppression handlers in turn and stops at the first one whose
   * shouldSuppress returns true.
   */
  private fun isReplaced(highlighterModel: HighlighterModel): Boolean {
    val relevantSuppressor = FrontendHighlighterSuppressionHandler.EP_NAME.findFirstSafe { it.shouldSuppress(highlighterModel, markupAdapter.document) }
    if (relevantSuppressor != null) {
      LOG.trace {
        "Suppressing ${highlighterModel.javaClass.simpleName} highlighter ${highlighterModel.highlightersPrettyPrint()} by ${relevantSuppressor.javaClass.simpleName}"
      }
      return true
    }
    return false
  }

  /**
   * An update absorbed by a pending registration in storage needs nothing more. Otherwise it needs
   * a stored backing highlighter. It is queued while the suppressor holds updates, and applied
   * directly only after a successful repair.
   */
  private fun highlightersUpdated(updated: List<HighlighterElement>) {
    update {
      updated.forEach {
        val index = storage.updateRegistration(it)

        if (!index) {
          val highlighter = storage[it.highlighter.id]
          if (highlighter == null) {
            // A replaced id that no handler replaces any more leaves the suppressed set and is
            // reported through highlighterDropped; it is not added to markup here.
            if (suppressedHighlighterIds.contains(it.highlighter.id)) {
              if (!isReplaced(it.highlighter))
              {
                suppressedHighlighterIds.remove(it.highlighter.id)
                highlighterDroppedSignal.fire(it.highlighter)
              }
            }
            else {
              LOG.warn("Received update for not registered highlighter " + it.highlighter.highlightersPrettyPrint())
            }
            return@forEach
          }

          if (suppressor.shouldSuppressUpdate()) {
            storage.queueUpdate(highlighter, it)
            queueUpdateIfNeed()
            return@forEach
          }

          val repairedModel = repair(it.highlighter, trackInvalid = false)

          if (repairedModel == null) {
            // Verifiable models that fail repair are logged only at trace level; others raise a
            // warning.
            if (it.highlighter.properties.isVerifiable) {
              LOG.trace { "Received unrepairable update for highlighter. Model: ${it.highlighter.highlightersPrettyPrint()}" }
            }
            else {
              LOG.warn("Received unrepairable update for highlighter. Model: ${it.highlighter.highlightersPrettyPrint()}")
            }
            return@forEach
          }

          markupAdapter.updateHighlighter(highlighter, HighlighterElement(repairedModel, it.extensions))
        }
      }
    }
  }

  /**
   * Returns the repaired model, or null. With trackInvalid the model is also stored as invalid and
   * highlighterDropped fires.
   */
  private fun repair(model: HighlighterModel, trackInvalid: Boolean): HighlighterModel? {
    val updateResult = highlighterRepairer.repair(model)
    if (updateResult != null) return updateResult

    if (trackInvalid) {
      storage.addInvalidHighlighter(model)
      highlighterDroppedSignal.fire(model)
    }
    return null
  }

  /**
   * Example: backend position id 5 at (10,20) and stored non-bulb id 5 at (10,22) gives remove and
   * resend. Id 7 with nothing stored gives resend only. A range (0,100) overlapping registered
   * non-bulb id 9 that is absent from positions gives remove. The result is [5, 7]. Pending ids
   * are skipped in both passes, replaced ids only in the first. Before bind there are no pending
   * ids and removals are not applied.
   */
  fun reconcile(ranges: List<TextRange>, positions: List<RdHighlighterPosition>): List<Long> {
    // Revalidation rules:
    // Resend by id when backend has the highlighter but frontend is missing the tracked instance.
    // Remove+resend by id when backend has the highlighter with different positions.
    // Remove by id when frontend has a non-bulb highlighter in a revalidated range missing on backend.
    // Bulb highlighters are never removed or resent on mismatch.
    val pendingIds = suppressableMarkup?.pendingIds() ?: emptySet()
    val backendIds = HashSet<Long>(positions.size)
    // Linked sets drop repeated ids while keeping first-seen order in the removal list and the
    // returned list.
    val removeIds = LinkedHashSet<Long>()
    val resendIds = LinkedHashSet<Long>()

    for (pos in positions) {
      val id = pos.id
      backendIds.add(id)
      if (id in pendingIds) continue
      val highlighter = storage[id]
      if (id in suppressedHighlighterIds) continue
      if (highlighter == null) {
        resendIds.add(id)
      }
      else if (!highlighter.isBackendBulb() && (highlighter.startOffset != pos.start || highlighter.endOffset != pos.end)) {
        removeIds.add(id)
        resendIds.add(id)
      }
    }

    for (error in ranges) {
      storage.forEachRegisteredOverlapping(error.startOffset, error.endOffset) { id, highlighter ->
        if (highlighter.isBackendBulb()) return@forEachRegisteredOverlapping
        if (id !in backendIds && id !in pendingIds) {
          removeIds.add(id)
        }
      }
    }

    LOG.debug {
      "Revalidation reconcile (markup=$markupAdapter): remove=${removeIds.size}, resend=${resendIds.size}"
    }

    if (removeIds.isNotEmpty()) {
      // Apply local removals immediately
      suppressableMarkup?.applyRevalidated(removeIds.toList(), emptyList())
    }

    // Only ids are returned; the caller is left to request the resend.
    return resendIds.toList()
  }

  fun isIntentionallySuppressed(id: Long): Boolean {
    return id in suppressedHighlighterIds
  }

  /**
   * Returns the backing highlighter storage handed back for reuse, already updated with the new
   * element, or null when none was available.
   */
  private fun recycle(newHighlighterElement: HighlighterElement): RangeHighlighterEx? {
    val reusedBackingHighlighter = storage.recycle(newHighlighterElement.highlighter)
    if (reusedBackingHighlighter != null) {
      markupAdapter.updateHighlighter(reusedBackingHighlighter, newHighlighterElement)
    }
    return reusedBackingHighlighter
  }

  /**
   * Each id is handled inside runCatching, so a failure is logged and the remaining ids still run.
   * Unknown ids are ignored. Held deletions are queued, and the rest are removed in one bulk call.
   */
  private fun highlightersRemoved(removed: List<Long>) {
    update {
      val toRemove = ArrayList<RangeHighlighterEx>()
      for (id in removed) {
        runCatching {
          suppressedHighlighterIds.remove(id)
          val highlighter = storage.remove(id)
          if (highlighter == null) return@runCatching
          if (suppressor.shouldSuppressDeletion(highlighter.backendProperties)) {
            storage.queueDeletion(highlighter)
            queueUpdateIfNeed()
          }
          else {
            toRemove += highlighter
          }
        }.getOrLogException(LOG)
      }
      if (toRemove.isNotEmpty()) {
        markupAdapter.bulkRemoveHighlighters(toRemove)
      }
    }
  }

  /**
   * Removes registered highlighters together with those waiting for deletion in one bulk call,
   * then clears storage and the replaced ids. Any backend highlighter still in markup afterwards
   * is logged as an error.
   */
  private fun removeAllHighlighters() {
    update {
      val highlighters = storage.registeredHighlighters + storage.flushNotDeleted()
      LOG.debug { "Cleaning highlighter storage. Total amount ${highlighters.size}" }
      markupAdapter.bulkRemoveHighlighters(highlighters)
      storage.clear()
      suppressedHighlighterIds.clear()
      LOG.trace { "storage: $storage" }

      if (markupAdapter.allHighlighters.any { it.isBackendHighlighter() }) {
        LOG.error("backend highlighters present in Markup model after cleaning")
      }
    }
  }

  /**
   * The finally clause resets isUpdating and republishes the flushed state even if block throws.
   */
  private fun update(block: () -> Unit) {
    try {
      isUpdating = true
      isFlushedFlowMutable.value = false
      block()
    }
    finally {
      isUpdating = false
      isFlushedFlowMutable.value = storage.isFlushed()
    }
  }

  /**
   * Stores protocolMarkup for reconcile and advises every handler for the given lifetime.
   * Releasing the suppressor triggers a flush, and ending the lifetime removes everything.
   * protocolMarkup.bind is called last, after all handlers are in place.
   */
  internal fun bind(lifetime: Lifetime, protocolMarkup: ProtocolSuppressableMarkupModel) {
    this.suppressableMarkup = protocolMarkup

    protocolMarkup.highlightersRemoved.advise(lifetime) { removed ->
      LOG.trace { "RdMarkupModel.highlightersRemoved fired: markup=$markupAdapter, count=${removed.size}" }
      highlightersRemoved(removed)
    }
    protocolMarkup.highlightersAdded.advise(lifetime) { added ->
      LOG.trace {
        buildString {
          append("RdMarkupModel.highlightersAdded fired: markup=$markupAdapter, count=${added.size}\n")

          append("Received highlighters from backend.  Highlighter breakdown:\n")
          added.forEach {
            val highlighter = it.highlighter
            append("id=${highlighter.id}; ")
            append("(${highlighter.start}, ${highlighter.end}); ")
            append(highlighter.properties.attributeId).append(":")

            if (highlighter is GutterMarkHighlighterModel) {
              append(" icon path=")
              append((highlighter.gutterMarkRenderer.icon as? ImageIconModel)?.id?.path)
              append("; ")
            }

            highlighter.textAttributesKey.prettyPrint(this)
          }
        }
      }
      highlightersAdded(added)
    }
    protocolMarkup.highlightersUpdated.advise(lifetime) { updated ->
      LOG.trace { "RdMarkupModel.highlightersUpdated fired: markup=$markupAdapter, count=${updated.size}" }
      highlightersUpdated(updated)
    }
    protocolMarkup.highlightersCleared.advise(lifetime) {
      LOG.trace { "RdMarkupModel.highlightersCleared fired, markup=$markupAdapter. call removeAllHighlighters()" }
      removeAllHighlighters()
    }

    suppressor.released(lifetime) {
      LOG.trace { "suppressor is released, markup=$markupAdapter. call flushHighlighters()" }
      flushHighlighters()
    }

    lifetime.onTermination {
      LOG.trace { "RdMarkupModel lifetime is terminated, markup=$markupAdapter. call removeAllHighlighters()" }
      removeAllHighlighters()
    }

    protocolMarkup.bind(lifetime)
  }

  /**
   * Exposes the suppressor's current state for tests.
   */
  @TestOnly
  fun isSuppressed(): MarkupSuppressionKind {
    return suppressor.isSuppressed()
  }
}
