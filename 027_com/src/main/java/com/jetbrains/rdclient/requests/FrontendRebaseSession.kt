/*
 * Records the document changes made during a rebase and shifts the offsets of replayed patches
 * past the edits that landed after them. The session listens for document changes, appending each
 * one to `history`. `record` marks an anchor patch at the current end of that history. `replay`
 * then moves offsets only past later changes to the same document. `using` wraps a whole session:
 * it registers the listener, runs the action, and in `finally` publishes the touched document
 * logs, unregisters, and reports caret movements and the conflict summary.
 */
package com.jetbrains.rdclient.requests

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.ide.document.DocumentSynchronizerListenerOld
import com.jetbrains.rd.ide.document.DocumentSynchronizerListenersOld
import com.jetbrains.rd.ide.document.PatchEngineDocumentSynchronizer
import com.jetbrains.rd.ide.document.nextVersion
import com.jetbrains.rd.ide.document.shiftOnePoint
import com.jetbrains.rd.ide.model.ChangeReason
import com.jetbrains.rd.ide.model.DocOffsetAndVirtualModel
import com.jetbrains.rd.ide.model.RdCaret
import com.jetbrains.rd.ide.model.RdCaretState
import com.jetbrains.rd.ide.model.RdCaretStateChange
import com.jetbrains.rd.ide.model.RdCaretStateSnapshot
import com.jetbrains.rd.ide.model.RdDocumentChange
import com.jetbrains.rd.ide.model.RdDocumentChangeBase
import com.jetbrains.rd.ide.model.RdDocumentVersion
import com.jetbrains.rd.ide.model.RdEditorChange
import com.jetbrains.rd.ide.model.RdInitialCaretStateSnapshot
import com.jetbrains.rd.ide.model.RdPatchItem
import com.jetbrains.rd.ide.model.RdPatchItemId
import com.jetbrains.rd.ide.model.RdPatchItemVersion
import com.jetbrains.rd.ide.model.RdSelection
import com.jetbrains.rd.ide.model.RdSelectionChangeBase
import com.jetbrains.rd.tracing.SyncEventsLogger.RebaseSessionType
import com.jetbrains.rd.util.string.printToString
import com.jetbrains.rdclient.diagnostics.CaretMovementTracker
import com.jetbrains.rdclient.diagnostics.ConflictTracker
import com.jetbrains.rdclient.editors.toEditorOrNull
import com.jetbrains.rdclient.engine.handlers.FrontendRdPatchHandlerContext
import com.jetbrains.rdclient.patches.FrontendRdPatchHandlerRegistry

class FrontendRebaseSession private constructor(
  private val conflictTracker: ConflictTracker,
  private val caretMovementTracker: CaretMovementTracker?,
) : DocumentSynchronizerListenerOld {
  /**
   * Keyed by patch item id, so a later version for the same id replaces the earlier one.
   */
  private val updatedVersionsMutableMap = mutableMapOf<RdPatchItemId, RdPatchItemVersion>()
  val updatedVersionsMap: Map<RdPatchItemId, RdPatchItemVersion> get() = updatedVersionsMutableMap
  /**
   * A set, so a synchronizer recorded several times publishes its log only once.
   */
  private val touchedDocumentSynchronizers = mutableSetOf<PatchEngineDocumentSynchronizer>()
  /**
   * Every change reported through `change` while the session is registered, in arrival order;
   * `pointers` refer to indices in this list.
   */
  private val history = mutableListOf<RdDocumentChange>()
  /**
   * Maps an anchor to the history index that was last when it was recorded; -1 means history was
   * empty, so every later change counts.
   */
  private val pointers = mutableMapOf<Any, Int>()
  
  fun recordTouchedDocument(synchronizer: PatchEngineDocumentSynchronizer) {
    touchedDocumentSynchronizers.add(synchronizer)
  }

  @PublishedApi
  internal fun publishTouchedDocuments() {
    for (it in touchedDocumentSynchronizers) {
      it.publishDocumentLog()
    }
  }

  fun validateAndUpdateVersions(versions: List<RdPatchItemVersion>, ctx: FrontendRdPatchHandlerContext) {
    val registry = FrontendRdPatchHandlerRegistry.instance
    // The first check covers the incoming versions alone. The second, after merging, checks them
    // together with all versions stored by earlier calls; either failure throws
    // `IllegalStateException`.
    if (registry.validate(versions, ctx).not()) throw IllegalStateException("Not matched versions")

    versions.forEach { updatedVersionsMutableMap[it.id] = it }

    if (updatedVersionsMap.values.toList().let { registry.validate(it, ctx).not() }) throw IllegalStateException("Not matched versions")
  }

  override fun change(change: RdDocumentChange) {
    history.add(change)
  }

  /**
   * Rebuilds each supported selection change with its caret states shifted, using the change
   * itself as the anchor; any other subtype fails via `error`.
   */
  fun replay(change: RdSelectionChangeBase, newDocumentVersion: RdDocumentVersion): RdSelectionChangeBase = when (change) {
    is RdCaretStateChange -> RdCaretStateChange(replay(change, change.oldState, newDocumentVersion), replay(change, change.newState, newDocumentVersion), change.editorId)
    is RdCaretStateSnapshot -> RdCaretStateSnapshot(change.documentChangeWrapping, replay(change, change.state, newDocumentVersion), change.editorId)
    is RdInitialCaretStateSnapshot -> RdInitialCaretStateSnapshot(replay(change, change.state, newDocumentVersion), change.editorId)
    else -> error("Unsupported selection change: $this")
  }

  /**
   * Shifts each caret's offset and both selection ends independently. It keeps the primary caret
   * id and stamps the state with the new document version.
   */
  private fun replay(anchor: RdPatchItem, state: RdCaretState, newDocumentVersion: RdDocumentVersion): RdCaretState {
    val shiftCarets = mutableListOf<RdCaret>()
    for (caret in state.carets) {
      val shiftCaret = RdCaret(
        caret.id,
        replay(anchor, caret.offset),
        RdSelection(replay(anchor, caret.selection.start), replay(anchor, caret.selection.end))
      )
      shiftCarets.add(shiftCaret)
    }
    return RdCaretState(state.primaryCaretId, shiftCarets, newDocumentVersion)
  }

  /**
   * Only the offset moves; the virtual delta and the lean direction are copied unchanged.
   */
  private fun replay(anchor: RdPatchItem, offsetAndVirtualModel: DocOffsetAndVirtualModel): DocOffsetAndVirtualModel {
    val shiftOffset = replay(anchor, offsetAndVirtualModel.offset)
    return DocOffsetAndVirtualModel(shiftOffset, offsetAndVirtualModel.virtualDelta, offsetAndVirtualModel.logicalLeansForward)
  }

  fun replay(documentText: String, change: RdDocumentChange, currentDocumentVersion: RdDocumentVersion): RdDocumentChange {
    // A whole-text replacement keeps its offsets and texts; it only gets a new version computed
    // against the current version.
    if (change.isWholeTextReplaced == true) {
      val newVersion = nextVersion(currentDocumentVersion, change.offset, change.moveOffset, change.oldText, change.newText, change.oldDocumentLength)
      return RdDocumentChange(change.offset, change.moveOffset, change.newText, change.oldText, change.modificationKind, change.oldDocumentLength, change.text, change.isWholeTextReplaced, change.documentId, newVersion, currentDocumentVersion, change.uniqueId)
    } else {
      val shiftOffset = replay(change, change.offset)
      val shiftMoveOffset = replay(change, change.moveOffset)
      // Old length and old text are re-read from the current document text, because the original
      // values describe the text before the later edits.
      val shiftOldDocumentLength = documentText.length
      // Shifting the end of the old range separately lets its length change. If later edits move
      // the start to 13 and the end to 18, the old text becomes `documentText.substring(13, 18)`.
      val shiftOldTextEndOffset = replay(change, change.offset + change.oldText.length)
      val shiftOldText = if (shiftOldTextEndOffset == shiftOffset) "" else documentText.substring(shiftOffset, shiftOldTextEndOffset)
      val newVersion = nextVersion(currentDocumentVersion, shiftOffset, shiftMoveOffset, shiftOldText, change.newText, shiftOldDocumentLength)

      return RdDocumentChange(shiftOffset, shiftMoveOffset, change.newText, shiftOldText, change.modificationKind, shiftOldDocumentLength, change.text, change.isWholeTextReplaced, change.documentId, newVersion, currentDocumentVersion, change.uniqueId)
    }
  }

  private fun replay(anchor: RdPatchItem, offset: Int): Int {
    // An anchor that was never passed to `record` is logged as an error, and the offset is
    // returned unshifted.
    val id = pointers[anchor]
    if (id == null) {
      logger.error("Can not find anchor patch item in the history: " + anchor.printToString())
      return offset
    }
    // Anchors that are document changes carry their document id directly; editor changes get it
    // through their editor id.
    val docId = when (anchor) {
      is RdDocumentChangeBase -> {
        anchor.documentId
      }
      is RdEditorChange -> {
        anchor.editorId.documentId
      }
      else -> error("Unknown anchor: " + anchor.printToString())
    }
    // Keeps only changes after the anchor's index and in the same document. With a pointer of 2
    // and five history entries, indices 3 and 4 are considered.
    val changes = history
      .mapIndexed { index, it -> index to it }
      .filter { (index, change) -> index > id && change.documentId == docId }
      .map { (_, change) -> change }

    // A result of -1 from the left-sticking, non-simple shift triggers a retry that sticks right
    // with simple modification.
    var newOffset = shiftOnePoint(changes, offset, stickToRight = false, simpleModification = false)
    if (newOffset == -1) newOffset = shiftOnePoint(changes, offset, stickToRight = true, simpleModification = true)
    // An unchanged offset returns early, so only real rebases are traced.
    if (newOffset == offset) return offset
    logger.trace("Offset was rebased: " + offset + " -> " + newOffset + " for change " + anchor.javaClass.simpleName)
    return newOffset
  }

  fun record(anchor: RdPatchItem) {
    // Meant to be called right after the anchor's own change reaches history. An empty history
    // stores -1.
    pointers[anchor] = history.size - 1
  }

  fun beforeApply(patches: List<RdPatchItem>) {
    // Sessions built without a caret tracker, such as the `createEmpty` default, skip tracking
    // entirely. Editors that cannot be resolved or are already disposed are skipped.
    if (caretMovementTracker == null) return
    val selectionChanges = patches.filterIsInstance<RdSelectionChangeBase>()
    for (change in selectionChanges) {
      val editor = change.editorId.toEditorOrNull() ?: continue
      if (editor.isDisposed) continue
      caretMovementTracker.trackEditor(editor)
    }
  }

  fun trackConflict(request: FrontendAsyncRequest?, conflicts: Int) {
    conflictTracker.trackConflict(request, conflicts)
  }

  fun trackRestoredChanges(count: Int) {
    conflictTracker.trackRestoredChanges(count)
  }

  companion object {
    private val logger = Logger.getInstance(FrontendRebaseSession::class.java)

    /**
     * Defaults give a conflict tracker for the session type and no caret tracker, so `beforeApply`
     * does nothing.
     */
    fun createEmpty(
      sessionType: RebaseSessionType = RebaseSessionType.OTHER,
      conflictTracker: ConflictTracker = ConflictTracker(sessionType),
      caretMovementTracker: CaretMovementTracker? = null,
    ) = FrontendRebaseSession(conflictTracker, caretMovementTracker)

    /**
     * Declared inline, so `action` is inlined and may return from the caller directly.
     */
    inline fun using(
      clientAppSession: ClientAppSession,
      sessionType: RebaseSessionType,
      backendChangeReason: ChangeReason? = null,
      backendChangeReasonExtra: String? = null,
      backendBatchSize: Int = 0,
      batchSize: Int = 1,
      action: (FrontendRebaseSession) -> Unit,
    ) {
      val conflictTracker = ConflictTracker(
        sessionType = sessionType,
        backendChangeReason = backendChangeReason,
        backendChangeReasonExtra = backendChangeReasonExtra,
        backendBatchSize = backendBatchSize,
        batchSize = batchSize,
      )
      val caretMovementTracker = CaretMovementTracker()
      val rebaseSession = createEmpty(
        sessionType = sessionType,
        conflictTracker = conflictTracker,
        caretMovementTracker = caretMovementTracker,
      )
      // The `finally` block runs even if `action` throws. Document logs are published before the
      // listener is removed, and caret movements are fed into the conflict tracker before its
      // summary is reported.
      try {
        DocumentSynchronizerListenersOld.getInstance(clientAppSession).addListener(rebaseSession)
        action(rebaseSession)
      } finally {
        rebaseSession.publishTouchedDocuments()
        DocumentSynchronizerListenersOld.getInstance(clientAppSession).removeListener(rebaseSession)
        caretMovementTracker.reportAllMovements(conflictTracker)
        conflictTracker.reportSummary()
      }
    }
  }
}
