package com.jetbrains.rdserver.daemon

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.ex.RangeMarkerEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.jetbrains.rd.ide.document.DocumentSynchronizer
import com.jetbrains.rd.ide.model.AbstractDocumentVersion
import com.jetbrains.rd.ide.model.HighlighterElement
import com.jetbrains.rd.ide.model.HighlighterIdList
import com.jetbrains.rd.ide.model.HighlighterList
import com.jetbrains.rd.ide.model.HighlighterModel
import com.jetbrains.rd.ide.model.RdMarkupModel
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Sends the markup of one document shared with a client as [protocolMarkupModel]: each highlighter or range marker that a
 * registered [BackendHighlighterModelCreator] or [BackendRangeMarkerModelCreator] turns into a model is registered here under
 * its id and announced to the client. The
 * markers overlapping a range are found through the registered range sources (the markup models' own search).
 */
open class BackendMarkupModelContributor(
  val synchronizer: DocumentSynchronizer,
  val protocolMarkupModel: RdMarkupModel,
  val projectSession: ClientProjectSession?,
) {
  val document: Document get() = synchronizer.document
  val project: Project? get() = projectSession?.project

  /** The version of the document that the announced ranges belong to. */
  val documentVersion: AbstractDocumentVersion get() = synchronizer.version

  val storage: Storage = Storage()

  private val rangeSources = CopyOnWriteArrayList<(Int, Int, (RangeMarkerEx) -> Unit) -> Unit>()

  /** Lets each registered extension handler serve the markup extensions the client asked for, while [lifetime] lasts. */
  fun bindExtensions(lifetime: Lifetime) {
    for (handler in BackendProtocolMarkupModelExtensionHandler.EP_NAME.extensionList) {
      handler.consume(lifetime, protocolMarkupModel.extensions, this)
    }
  }

  /** The client's markup extension registered under [key], if the client asked for it. */
  @Suppress("UNCHECKED_CAST")
  fun <T : Any> getExtension(key: Key<T>): T? = protocolMarkupModel.extensions.firstOrNull { it.key == key.toString() } as T?

  /** Adds a search for the markers overlapping a range (start, end, processor), kept while [lifetime] lasts. */
  fun registerRangeSource(lifetime: Lifetime, source: (Int, Int, (RangeMarkerEx) -> Unit) -> Unit) {
    rangeSources.add(source)
    lifetime.onTermination { rangeSources.remove(source) }
  }

  fun hasRangeSources(): Boolean = rangeSources.isNotEmpty()

  fun processOverlappingMarkers(start: Int, end: Int, processor: (RangeMarkerEx) -> Unit) {
    rangeSources.forEach { it(start, end, processor) }
  }

  /** The id [marker] is registered under, or null when it was not announced to the client. */
  fun getRangeMarkerId(marker: RangeMarkerEx): Long? = marker.id.takeIf { storage[it] === marker }

  fun getRangeMarker(id: Long): RangeMarkerEx? = storage[id]

  /**
   * The element the client gets for [marker], made by the first registered creator that accepts it (a highlighter's creators
   * first); null if none does.
   */
  fun createElement(marker: RangeMarkerEx): HighlighterElement? = createModel(marker)?.let { HighlighterElement(it) }

  private fun createModel(marker: RangeMarkerEx): HighlighterModel? {
    if (marker is RangeHighlighterEx) {
      BackendHighlighterModelCreator.EP_NAME.extensionList.firstOrNull { it.accept(marker, this) }?.let { return it.createModel(marker, this) }
    }
    val creator = BackendRangeMarkerModelCreator.EP_NAME.extensionList.firstOrNull { it.accept(marker, this) } ?: return null
    return creator.createModel(marker, this)
  }

  /**
   * Announces [markers] to the client: those already announced are removed first and sent again as they are now; a marker
   * that no creator makes a model of is not sent (and one announced before is removed).
   */
  fun addOrUpdateRangeMarkers(markers: Iterable<RangeMarker>) {
    val removed = mutableListOf<Long>()
    val added = mutableListOf<HighlighterElement>()
    for (marker in markers.filterIsInstance<RangeMarkerEx>()) {
      getRangeMarkerId(marker)?.let {
        storage.unregister(it)
        removed.add(it)
      }
      val element = createElement(marker) ?: continue
      storage.register(marker)
      added.add(element)
    }
    if (removed.isNotEmpty()) protocolMarkupModel.highlightersRemoved.fire(HighlighterIdList(removed))
    if (added.isNotEmpty()) protocolMarkupModel.highlightersAdded.fire(HighlighterList(added))
  }

  /** Withdraws [markers] that were announced to the client. */
  fun removeRangeMarkers(markers: Iterable<RangeMarker>) {
    val removed = markers.filterIsInstance<RangeMarkerEx>().mapNotNull { marker -> getRangeMarkerId(marker)?.also { storage.unregister(it) } }
    if (removed.isNotEmpty()) protocolMarkupModel.highlightersRemoved.fire(HighlighterIdList(removed))
  }

  /** The markers announced to the client, by id. */
  class Storage {
    private val markers = ConcurrentHashMap<Long, RangeMarkerEx>()

    val allRegistered: Collection<RangeMarkerEx> get() = markers.values

    operator fun get(id: Long): RangeMarkerEx? = markers[id]

    internal fun register(marker: RangeMarkerEx) {
      markers[marker.id] = marker
    }

    internal fun unregister(id: Long) {
      markers.remove(id)
    }
  }
}
