/*
 * Stands in for an editor synchronizer when no real editor is attached. It stores the latest caret
 * change and scroll request that arrive from the model, and advances its own version for each
 * caret change. Calls that need a live editor (visibility, focus, selection, opening) only log an
 * error, and reading editor throws. restoreTo hands this state to a real synchronizer: it replays
 * the saved caret change and scroll request, then resets that synchronizer's version to this one.
 */
package com.jetbrains.rdclient.editors.deferred

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.event.VisibleAreaEvent
import com.intellij.util.concurrency.ThreadingAssertions
import com.jetbrains.rd.ide.editor.EditorSynchronizer
import com.jetbrains.rd.ide.editor.EditorVersionHolder
import com.jetbrains.rd.ide.editor.getInitialEditorVersion
import com.jetbrains.rd.ide.model.RdAbstractEditorVersion
import com.jetbrains.rd.ide.model.RdCaretModelChange
import com.jetbrains.rd.ide.model.RdCaretStateChange
import com.jetbrains.rd.ide.model.RdCaretStateSnapshotBase
import com.jetbrains.rd.ide.model.RdEditorVersion
import com.jetbrains.rd.ide.model.RdOpenFileDescriptor
import com.jetbrains.rd.ide.model.RdSelectionChangeBase
import com.jetbrains.rd.ide.model.ScrollingInfo
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.model.TextControlModel
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * This class provide ability to save synchronization state for cases when
 * the actual perspective allows you to catch up with the host editor by reconstructing the changes.
 */
internal class PostponedEditorSynchronizer(
  override val textControlLifetime: Lifetime,
  override val textControlId: TextControlId,
  override val editorModel: TextControlModel,
  val document: Document,
  override val session: ClientAppSession
) : EditorSynchronizer {
  companion object {
    private val LOG = Logger.getInstance(PostponedEditorSynchronizer::class.java)

    fun create(lifetime: Lifetime, textControlId: TextControlId, editorModel: TextControlModel, document: Document, session: ClientAppSession): PostponedEditorSynchronizer {
      return PostponedEditorSynchronizer(lifetime, textControlId, editorModel, document, session)
    }
  }


  /**
   * Every read throws, because this synchronizer has no editor behind it.
   */
  override val editor: Editor
    get() = throw IllegalStateException("Should not be called")


  override val version: RdEditorVersion
    get() = versionHolder.version

  private @Volatile var isDisabled = false
  /**
   * Only the most recent request is kept, since each new one replaces the last; restoreTo replays
   * it.
   */
  private var lastScrollingRequest: ScrollingInfo? = null

  /**
   * Written by both receiveSelection and softUpdate, and readable from outside but set only inside
   * this class.
   */
  var lastCaretChange: RdCaretModelChange? = null
    private set

  /**
   * The cast throws if v is any other version subtype. After the reset, later increments start
   * counting from v.
   */
  override fun resetVersion(v: RdAbstractEditorVersion) {
    v as RdEditorVersion
    LOG.trace("resetting version to $v")
    versionHolder.reset(v)
  }

  override fun visibleAreaChanged(e: VisibleAreaEvent) {
    // do nothing
  }

  override fun setVisible(value: Boolean) {
    LOG.error("Calling setVisible on PostponedEditorSynchronizer is not supported")
  }


  override fun setFocused(value: Boolean) {
    LOG.error("Calling setFocused on PostponedEditorSynchronizer is not supported")
  }


  override fun setSelected(value: Boolean) {
    LOG.error("Calling setSelected on PostponedEditorSynchronizer is not supported")
  }


  /**
   * Does the same bookkeeping as receiveSelection for the broader selection type. The cast throws
   * unless item is a caret model change.
   */
  fun softUpdate(item: RdSelectionChangeBase, redo: Boolean) {
    lastCaretChange = item as RdCaretModelChange
    val newState = when (item) {
      is RdCaretStateChange -> item.newState
      is RdCaretStateSnapshotBase -> item.state
      else -> throw IllegalStateException("Unexpected change type: ${item::class.simpleName}")
    }
    // Advances the shared version holder using the new caret state, so version reflects every
    // change recorded here.
    versionHolder.incrementVersion(newState)
  }
  override fun receiveSelection(change: RdCaretModelChange) {
    LOG.trace("Got receive selection patch: $change")
    lastCaretChange = change
    // An incremental change carries newState and a snapshot carries a full state. Any other
    // subtype throws before the version moves, even though lastCaretChange has already been
    // replaced.
    val newState = when (change) {
      is RdCaretStateChange -> change.newState
      is RdCaretStateSnapshotBase -> change.state
      else -> throw IllegalStateException("Unexpected change type: ${change::class.simpleName}")
    }
    versionHolder.incrementVersion(newState)
  }

  override fun receiveScrollingRequest(request: ScrollingInfo) {
    lastScrollingRequest = request
  }
  override fun receiveFocusRequestFromModel(descriptor: RdOpenFileDescriptor) {
    LOG.error("Calling receiveFocusRequestFromModel on PostponedEditorSynchronizer is not supported")
  }

  override fun openEditor(focus: Boolean, offset: RdOpenFileDescriptor) {
    LOG.error("Calling openEditor on PostponedEditorSynchronizer is not supported")
  }

  override fun isReceivingChange(): Boolean {
    // Fails when called off the event dispatch thread.
    ThreadingAssertions.assertEventDispatchThread()
    return isDisabled
  }

  /**
   * Declared after the members that read it. Those members run only after construction, by which
   * time this property is initialized.
   */
  private val versionHolder = EditorVersionHolder(getInitialEditorVersion())

  /**
   * Order matters here. Replaying the caret change may advance the target's version, so
   * resetVersion runs last to leave both synchronizers on this version. A null caret change or
   * scroll request is not replayed.
   */
  fun restoreTo(synchronizer: EditorSynchronizer) {
    lastCaretChange?.let(synchronizer::receiveSelection)
    lastScrollingRequest?.let(synchronizer::receiveScrollingRequest)
    synchronizer.resetVersion(version)
  }
}
