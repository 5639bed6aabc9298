/*
 * Lets highlighters that are queued for deletion be reused. When a new model matches a queued
 * highlighter at the same start offset, that highlighter is taken out of the queue and registered
 * under the new id instead of being removed. A user-data flag on each highlighter mirrors queue
 * membership, so the markup scan can test it directly. queueDeletion sets the flag, and
 * flushNotDeleted and recycle clear it.
 */
package com.jetbrains.rdclient.daemon

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.util.Key
import com.jetbrains.rd.ide.model.HighlighterModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.daemon.util.prettyPrint

class RecyclingHighlighterStorage(
  private val compoundHandler: CompoundHighlighterModelsHandler,
  private val ideaMarkup: MarkupModelEx,
  lifetime: Lifetime
) : HighlighterStorage(lifetime) {
  companion object {
    private val logger = logger<RecyclingHighlighterStorage>()
    private val QUEUED_FOR_DELETION_KEY = Key<Boolean>("FrontendHighlighterStorage.QueuedForDeletion")
    private var RangeHighlighter.isQueuedForDeletion: Boolean
      get() = getUserData(QUEUED_FOR_DELETION_KEY) == true
      private set(value) {
        // False removes the user data instead of storing false, and the getter treats an absent
        // value as false.
        putUserData(QUEUED_FOR_DELETION_KEY, if (value) true else null)
      }
  }

  override fun queueDeletion(highlighter: RangeHighlighterEx) {
    super.queueDeletion(highlighter)
    highlighter.isQueuedForDeletion = true
  }

  override fun flushNotDeleted(): List<RangeHighlighterEx> {
    return super.flushNotDeleted().onEach { it.isQueuedForDeletion = false }
  }

  fun forEachRegisteredOverlapping(startOffset: Int, endOffset: Int, action: (id: Long, highlighter: RangeHighlighterEx) -> Unit) {
    ideaMarkup.processRangeHighlightersOverlappingWith(startOffset, endOffset) { highlighterEx ->
      get(highlighterEx)?.let { action(it, highlighterEx) }
      return@processRangeHighlightersOverlappingWith true
    }
  }

  fun recycle(model: HighlighterModel): RangeHighlighterEx? {
    // Speedup
    if (queuedForDeletion.isEmpty()) {
      return null
    }

    val daemonModelHandler = compoundHandler.getHandler(model)
    val matchingHighlighter = run {
      var result: RangeHighlighterEx? = null

      // Scans only highlighters that touch the model's start offset. The first one that the
      // handler judges equal and that is also queued wins, and returning false stops the scan.
      ideaMarkup.processRangeHighlightersOverlappingWith(model.start, model.start) { highlighterEx ->
        if (daemonModelHandler.compare(model, highlighterEx) && highlighterEx.isQueuedForDeletion) {
          // model == highlighterEx
          result = highlighterEx
          return@processRangeHighlightersOverlappingWith false
        }

        return@processRangeHighlightersOverlappingWith true
      }

      return@run result
    } ?: return null

    logger.trace { "Successfully recycled highlighter for ${matchingHighlighter.prettyPrint()}" }
    // Both the queue entry and the flag are cleared so that the highlighter no longer counts as
    // pending deletion; it is then registered under the new model's id.
    queuedForDeletion.remove(matchingHighlighter)
    matchingHighlighter.isQueuedForDeletion = false
    addHighlighter(model.id, matchingHighlighter)
    return matchingHighlighter
  }
}
