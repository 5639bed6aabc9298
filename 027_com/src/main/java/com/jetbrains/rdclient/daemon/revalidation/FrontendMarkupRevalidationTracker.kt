/*
 * Turns document edits into backend markup revalidation requests and applies the answers to the
 * frontend markup model. Edits and dropped highlighters become line-aligned dirty offset intervals
 * in `fresh`. A debounced trigger, or the daemon reaching UP_TO_DATE, moves them into `inProgress`
 * and sends them with the synchronizer version. A response for that version is reconciled through
 * the contributor, and the highlighter ids it reports back are requested again. The outer tracker
 * starts a new `Consumer` each time the registry flag becomes true, and a `Consumer` holds all of
 * this state for one enabled period.
 */
package com.jetbrains.rdclient.daemon.revalidation

import andel.intervals.Interval
import andel.intervals.Intervals
import andel.operation.Operation

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rd.ide.document.DocumentSynchronizer
import com.jetbrains.rd.ide.model.BackendDaemonStateEnum
import com.jetbrains.rd.ide.model.HighlighterIdList
import com.jetbrains.rd.ide.model.HighlighterModel
import com.jetbrains.rd.ide.model.MarkupRevalidation
import com.jetbrains.rd.ide.model.RdDaemonModel
import com.jetbrains.rd.ide.model.RdTextRange
import com.jetbrains.rd.ide.model.RevalidateMarkupRequest
import com.jetbrains.rd.ide.model.RevalidateMarkupResponse
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rd.util.threading.coroutines.withLifetime
import com.jetbrains.rdclient.daemon.FrontendMarkupContributor
import com.jetbrains.rdclient.document.getDocumentSynchronizer

import java.util.concurrent.CancellationException

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.isActive
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import org.jetbrains.annotations.TestOnly

/**
 * Frontend-side driver for [MarkupRevalidationExtension].
 *
 * On document edits it accumulates the affected line-granular dirty region and debounce-requests
 * revalidation from the backend. When the backend pushes back the revalidated highlighters for a
 * batch, this reconciles the frontend markup model and asks the backend to re-send the highlighters
 * that the reconcile reports as missing.
 *
 * Installation is gated by a registry flag that is watched at runtime.
 */
internal class FrontendMarkupRevalidationTracker private constructor(
    private val lifetime: Lifetime,
    private val contributor: FrontendMarkupContributor,
    private val extension: MarkupRevalidation,
    private val synchronizer: DocumentSynchronizer,
) {
    companion object {
        private val LOG = Logger.getInstance(FrontendMarkupRevalidationTracker::class.java)
        private const val ENABLED_KEY = "rdclient.markup.revalidation.enabled"
        private const val DEBOUNCE_KEY = "rdclient.markup.revalidation.debounce.ms"

        /** Re-read on each access so toggling the registry takes effect. */
        private val isEnabled: Boolean
            get() = Registry.`is`(ENABLED_KEY, false)

        /**
         * Each new registry value reaches the `collectLatest` in `Consumer.install`, which
         * restarts the debounce with the new delay.
         */
        private fun revalidationDebounceMs(): Flow<Int> = Registry.get(DEBOUNCE_KEY).asIntegerFlow()

        private fun enabledFlow(): Flow<Boolean> = Registry.get(ENABLED_KEY).asBooleanFlow()

        fun create(
            lifetime: Lifetime,
            session: ClientAppSession,
            contributor: FrontendMarkupContributor,
        ): FrontendMarkupRevalidationTracker? {
            // Yields null when the markup adapter lacks the extension or the document has no
            // synchronizer for this session; `install` only launches a coroutine, so this returns
            // at once.
            val extension = contributor.markupAdapter.getExtension(MarkupRevalidationExtension.KEY) ?: return null
            val synchronizer = contributor.markupAdapter.document.getDocumentSynchronizer(session) ?: return null
            return FrontendMarkupRevalidationTracker(lifetime, contributor, extension, synchronizer).also { it.install() }
        }
    }

    // The consumer of the current enabled episode; null while the feature is disabled.
    private var consumer: Consumer? = null
    /**
     * Incremented once per enabled period, so tests can tell that a new consumer replaced the old
     * one.
     */
    private var consumerGeneration = 0

    // Watches `rdclient.markup.revalidation.enabled` at runtime: every enable installs a fresh
    // consumer, and disabling cancels the running one, discarding all of its state.
    private fun install() {
        lifetime.launch(Dispatchers.EDT + ModalityState.any().asContextElement()) {
            // `collectLatest` cancels the running block when the flag changes; a false value then
            // returns without starting anything, leaving the feature idle.
            enabledFlow().collectLatest { enabled ->
                if (!enabled) return@collectLatest
                try {
                    val c = Consumer(contributor, extension, synchronizer)
                    consumer = c
                    consumerGeneration++
                    c.install()
                } catch (e: CancellationException) {
                    // Cancellation must propagate so `collectLatest` can end this period; any
                    // other failure is logged and the period ends until the flag is next emitted
                    // as true.
                    throw e
                } catch (e: Throwable) {
                    LOG.error("Markup revalidation episode failed", e)
                } finally {
                    // `collectLatest` waits for the cancelled block to finish before running the
                    // next one, so this reset cannot clear a newer consumer.
                    consumer = null
                }
            }
        }
    }

    @TestOnly fun isEnabledForTest(): Boolean = isEnabled

    @TestOnly fun hasActiveConsumerForTest(): Boolean = consumer != null

    @TestOnly fun consumerGenerationForTest(): Int = consumerGeneration

    @TestOnly suspend fun revalidateWholeDocumentForTest() {
        consumer?.revalidateWholeDocument()
    }

    @TestOnly suspend fun flushPendingForTest() {
        consumer?.poke()
    }

    @TestOnly fun hasPendingWorkForTest(): Boolean = consumer?.hasPendingWork() ?: false

    private class Consumer(
        private val contributor: FrontendMarkupContributor,
        private val extension: MarkupRevalidation,
        private val synchronizer: DocumentSynchronizer,
    ) {
        /**
         * `fresh` holds dirty offset intervals not yet sent, and `inProgress` holds those of the
         * request in flight; document edits shift both so they keep following the text.
         */
        var fresh: Intervals<Long, Unit> = Intervals.empty()
        var inProgress: Intervals<Long, Unit> = Intervals.empty()
        /**
         * Source of interval ids; each coalesced interval takes a new one.
         */
        private var nextIntervalId = 0L
        /**
         * `pendingResend` lists ids requested but not yet seen in storage, `resentSinceLastEdit`
         * detects a second drop after a re-send, and `unrepairableIds` are left out of re-sends;
         * an edit clears all three.
         */
        val pendingResend = mutableSetOf<Long>()
        val resentSinceLastEdit = mutableSetOf<Long>()
        val unrepairableIds = mutableSetOf<Long>()
        /**
         * True while `reconcile` runs, so the document changes and highlighter drops it causes are
         * not treated as new dirt.
         */
        var reconciling = false
        private val mutex = Mutex()
        /**
         * With replay 1 and DROP_OLDEST, `tryEmit` always succeeds and a burst of signals
         * collapses into a single pending one.
         */
        val trigger = MutableSharedFlow<Unit>(
            replay = 1, extraBufferCapacity = 0, onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )

        val document: Document
            get() = contributor.markupAdapter.document

        private val daemonModel: RdDaemonModel
            get() = contributor.markupAdapter.daemonModel

        /**
         * Runs until cancelled; each subscription below is bound to the lifetime supplied by
         * `withLifetime`.
         */
        suspend fun install() {
            withLifetime(Dispatchers.EDT) { lifetime ->
                // Debounced flush loop; restarts whenever the debounce setting changes.
                launch {
                    revalidationDebounceMs().collectLatest { duration ->
                        trigger
                            .debounce(duration.toDuration(DurationUnit.MILLISECONDS))
                            .collect { runPass() }
                    }
                }

                // Edits shift the pending intervals, reset the re-send bookkeeping and dirty the edited lines.
                document.addDocumentListener(object : DocumentListener {
                    override fun documentChanged(event: DocumentEvent) {
                        if (reconciling) return
                        // Rebuilds the pre-edit length: if the text is now 100 after 5 characters
                        // replaced 2, it was 100 - 5 + 2 = 97.
                        val lengthBefore = document.textLength - event.newLength + event.oldLength
                        val op = Operation.replaceAt(
                            event.offset, event.oldFragment.toString(), event.newFragment.toString(), lengthBefore,
                        )
                        // Applying the same operation to both interval sets shifts their offsets
                        // past the edit.
                        fresh = fresh.edit(op)
                        inProgress = inProgress.edit(op)
                        pendingResend.clear()
                        resentSinceLastEdit.clear()
                        unrepairableIds.clear()
                        // Only the new text is dirtied; the removed text no longer exists.
                        markDirty(event.offset, event.offset + event.newLength)
                    }
                }, lifetime.createNestedDisposable())

                // A dropped highlighter dirties its lines; one dropped again after a re-send with no
                // edit in between is given up on until the next edit.
                contributor.highlighterDropped.advise(lifetime) { model: HighlighterModel ->
                    if (reconciling) return@advise
                    // An id in `unrepairableIds` is ignored entirely until an edit clears that
                    // set.
                    val id = model.id
                    if (id !in unrepairableIds) {
                        if (id in resentSinceLastEdit) {
                            LOG.error("Markup revalidation: highlighter $id was dropped again after a re-send with no document change in between; giving up until the next edit")
                            unrepairableIds.add(id)
                            resentSinceLastEdit.remove(id)
                            pendingResend.remove(id)
                        } else {
                            markDirty(model.start, model.end)
                        }
                    }
                }

                // UP_TO_DATE with pending dirty ranges → flush.
                daemonModel.state.advise(lifetime) { state: BackendDaemonStateEnum ->
                    if (state == BackendDaemonStateEnum.UP_TO_DATE && !isEmptyIntervals(fresh)) {
                        // Goes through the debounce rather than running a pass directly.
                        trigger.tryEmit(Unit)
                    }
                }

                extension.highlightersRevalidated.advise(lifetime) { response: RevalidateMarkupResponse ->
                    onRevalidated(response)
                }

                // Keeps the `withLifetime` block, and with it every subscription above, alive
                // until this consumer is cancelled.
                awaitCancellation()
            }
        }

        /** Dirty the entire document and flush it right away. */
        suspend fun revalidateWholeDocument() = withContext(Dispatchers.EDT) {
            // Passes the document length as the end, so after line widening the whole text becomes
            // one dirty interval; the pass still does nothing unless the daemon is UP_TO_DATE.
            markDirty(0, document.textLength)
            poke()
        }

        suspend fun poke() {
            withContext(Dispatchers.EDT) {
                runPass()
            }
        }

        /**
         * A pending re-send counts only while its highlighter is still missing from storage and
         * not intentionally suppressed.
         */
        fun hasPendingWork(): Boolean =
            mutex.isLocked || !isEmptyIntervals(fresh) || !isEmptyIntervals(inProgress) ||
                pendingResend.any { contributor.storage.get(it) == null && !contributor.isIntentionallySuppressed(it) }

        fun markDirty(startOffset: Int, endOffset: Int) {
            val length = document.textLength
            // Clamping keeps both offsets within the document and keeps `end` at or after `start`.
            val start = startOffset.coerceIn(0, length)
            val end = endOffset.coerceIn(start, length)
            // Widen to whole-line bounds so any highlighter touching the edit is included.
            val from = document.getLineStartOffset(document.getLineNumber(start)).toLong()
            val endLine = document.getLineNumber(end)
            val to = (if (endLine + 1 < document.lineCount) document.getLineStartOffset(endLine + 1) else length).toLong()
            fresh = addCoalesced(fresh, from, to)
            trigger.tryEmit(Unit)
        }

        private fun addCoalesced(intervals: Intervals<Long, Unit>, start: Long, end: Long): Intervals<Long, Unit> {
            var newStart: Long = start; var newEnd: Long = end
            // The query is widened by one on each side so intervals that merely touch the new one
            // are merged too.
            val overlapping = intervals.query((start - 1).coerceAtLeast(0), end + 1).toList()
            // For example, existing [0,3] and [5,8] plus a new [2,6] merge into one interval
            // [0,8].
            overlapping.forEach { newStart = minOf(newStart, it.from); newEnd = maxOf(newEnd, it.to) }
            val pruned = if (overlapping.isEmpty()) intervals else intervals.removeByIds(overlapping.map { it.id })
            // The merged interval replaces every interval it absorbed and takes a new id.
            return pruned.addIntervals(listOf(Interval(nextIntervalId++, newStart, newEnd, true, true, Unit)))
        }

        suspend fun runPass() {
            // The mutex serializes passes from the debounce collector and from `poke`.
            mutex.withLock { runPassNoLock() }
        }

        private suspend fun runPassNoLock() {
            // A non-empty `inProgress` means a request is still awaiting its response, so new dirt
            // waits in `fresh`.
            if (!isEmptyIntervals(inProgress)) return  // a pass is already in flight
            if (daemonModel.state.valueOrNull != BackendDaemonStateEnum.UP_TO_DATE) return
            if (isEmptyIntervals(fresh)) return
            // The swap means edits made during the request collect in `fresh` instead of joining
            // this batch.
            inProgress = fresh
            fresh = Intervals.empty()

            val ranges = toWireRanges(inProgress)

            if (ranges.isEmpty()) { inProgress = Intervals.empty(); return }
            if (LOG.isTraceEnabled) LOG.trace("Requesting markup revalidation for ${ranges.size} range(s), markup=${contributor.markupAdapter}")

            try {
                // The version sent here is what `onRevalidated` compares against to reject batches
                // computed for other text.
                extension.requestRevalidation.startSuspending(RevalidateMarkupRequest(ranges, synchronizer.version))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                LOG.error("Markup revalidation request did not complete", e)
            } finally {
                // Re-dirty whatever the response has not cleared yet.
                if (currentCoroutineContext().isActive && !isEmptyIntervals(inProgress)) {
                    for ((_, from, to) in inProgress.asIterable()) fresh = addCoalesced(fresh, from, to)
                    inProgress = Intervals.empty()
                }
                // Schedules another debounced pass for whatever dirt remains.
                if (!isEmptyIntervals(fresh)) trigger.tryEmit(Unit)
            }
        }

        /**
         * Handles a batch pushed by the backend; it may arrive before or after the request call
         * returns.
         */
        private fun onRevalidated(response: RevalidateMarkupResponse) {
            // Retire resends that have now landed.
            pendingResend.removeAll { contributor.storage.get(it) != null || contributor.isIntentionallySuppressed(it) }

            // A batch computed for another document version carries stale positions.
            if (response.documentVersion != synchronizer.version) {
                // Returning here leaves `inProgress` set, so those ranges stay pending and are
                // moved back into `fresh` when the request call finishes.
                if (LOG.isTraceEnabled) LOG.trace("Skipping stale revalidation batch (version ${response.documentVersion} != ${synchronizer.version})")
                return
            }

            val ranges = response.ranges.map { TextRange(it.startOffset, it.endOffset) }
            // Set before `reconcile` so the document listener and drop handler ignore the changes
            // it makes.
            reconciling = true
            try {
                // `reconcile` returns the ids of highlighters that must be sent again.
                val resendIds = contributor.reconcile(
                    ranges, response.positions,
                )
                    .filterNot { it in unrepairableIds }  // given up on until the next edit
                if (resendIds.isNotEmpty()) {
                    pendingResend.addAll(resendIds)
                    // Recording the ids here lets the drop handler give up on one that is dropped
                    // again before any edit.
                    resentSinceLastEdit.addAll(resendIds)
                    extension.resendHighlighters.fire(HighlighterIdList(resendIds))
                }
            } catch (e: Throwable) {
                // A failed reconcile is logged and not rethrown, so the subscription keeps
                // delivering later batches.
                LOG.error("Markup revalidation reconcile failed", e)
            } finally {
                reconciling = false
                // Clearing marks the batch done: the request's `finally` re-dirties nothing, and
                // the next pass may start.
                inProgress = Intervals.empty()
            }
        }

        /**
         * Converts the Long offsets to Int and clamps them to the current document length before
         * sending.
         */
        private fun toWireRanges(intervals: Intervals<Long, Unit>): List<RdTextRange> {
            val length = document.textLength
            return intervals.asIterable().map {
                RdTextRange(it.from.toInt().coerceIn(0, length), it.to.toInt().coerceIn(0, length))
            }
        }

        /**
         * `Intervals` is tested for emptiness by checking whether its iterator yields any element.
         */
        private fun isEmptyIntervals(intervals: Intervals<Long, Unit>) =
            !intervals.asIterable().iterator().hasNext()
    }
}
