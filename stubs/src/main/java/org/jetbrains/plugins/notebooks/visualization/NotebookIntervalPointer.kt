// Stand-in for the IDE host: the notebook visualization module's pointers to cells that follow a cell as cells are added or removed.
package org.jetbrains.plugins.notebooks.visualization

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key
import com.intellij.util.EventDispatcher
import com.intellij.util.messages.MessageBus
import java.util.EventListener
import java.util.concurrent.ConcurrentHashMap

interface NotebookIntervalPointer {
  /** The cell pointed at, or null once it is gone. */
  fun get(): NotebookCellLines.Interval?
}

data class PointerSnapshot(val pointer: NotebookIntervalPointer, val interval: NotebookCellLines.Interval)

data class NotebookIntervalPointersEvent(
  val changes: List<Change>,
  val cellLinesEvent: NotebookCellLinesEvent?,
) {
  sealed interface Change

  data class OnEdited(val pointer: NotebookIntervalPointer, val intervalBefore: NotebookCellLines.Interval, val intervalAfter: NotebookCellLines.Interval) : Change {
    val ordinal: Int get() = intervalAfter.ordinal
  }

  data class OnInserted(val subsequentPointers: List<PointerSnapshot>) : Change {
    val ordinals: IntRange = subsequentPointers.first().interval.ordinal..subsequentPointers.last().interval.ordinal
  }

  data class OnRemoved(val subsequentPointers: List<PointerSnapshot>) : Change {
    val ordinals: IntRange = subsequentPointers.first().interval.ordinal..subsequentPointers.last().interval.ordinal
  }

  data class OnSwapped(val first: PointerSnapshot, val second: PointerSnapshot) : Change {
    val firstOrdinal: Int get() = first.interval.ordinal
    val secondOrdinal: Int get() = second.interval.ordinal
  }
}

interface NotebookIntervalPointerFactory {
  /** A pointer to the given cell; one pointer per cell. */
  fun create(interval: NotebookCellLines.Interval): NotebookIntervalPointer

  val changeListeners: EventDispatcher<ChangeListener>

  interface ChangeListener : EventListener {
    fun onUpdated(event: NotebookIntervalPointersEvent)
  }

  companion object {
    private val KEY = Key.create<NotebookIntervalPointerFactory>("NotebookIntervalPointerFactory")

    @JvmStatic
    operator fun get(editor: Editor): NotebookIntervalPointerFactory = get(editor.document)

    @JvmStatic
    fun get(document: Document): NotebookIntervalPointerFactory =
      document.getUserData(KEY) ?: CellOrdinalPointerFactory(NotebookCellLines.get(document)).also { document.putUserData(KEY, it) }

    @JvmStatic
    fun getOrNull(editor: Editor): NotebookIntervalPointerFactory? =
      if (NotebookCellLines.hasSupport(editor.document)) get(editor) else null
  }
}

/** Pointers kept by the cell's ordinal; the intervals are read again from the cell lines on each get(). */
private class CellOrdinalPointerFactory(private val cellLines: NotebookCellLines) : NotebookIntervalPointerFactory {
  private val pointers = ConcurrentHashMap<Int, NotebookIntervalPointer>()

  /**
   * No code here fires this dispatcher, so listeners never get onUpdated, unlike the IDE's
   * factory.
   */
  override val changeListeners: EventDispatcher<NotebookIntervalPointerFactory.ChangeListener> =
    EventDispatcher.create(NotebookIntervalPointerFactory.ChangeListener::class.java)

  /**
   * Since pointers are keyed by ordinal, a pointer's get() gives whatever cell holds that ordinal
   * now, so after an insertion above it names another cell, unlike the IDE's pointers, which
   * follow their cell and give null once it is removed.
   */
  override fun create(interval: NotebookCellLines.Interval): NotebookIntervalPointer =
    pointers.computeIfAbsent(interval.ordinal) { ordinal ->
      object : NotebookIntervalPointer {
        override fun get(): NotebookCellLines.Interval? = cellLines.intervals.getOrNull(ordinal)
        override fun toString(): String = "NotebookIntervalPointer($ordinal)"
      }
    }
}

/** A map keyed by cell pointers, emptied with its disposable. */
class NotebookIntervalPointerConcurrentMap<V>(messageBus: MessageBus, parentDisposable: Disposable) {
  private val map = ConcurrentHashMap<NotebookIntervalPointer, V>()

  operator fun get(pointer: NotebookIntervalPointer): V? = map[pointer]

  operator fun set(pointer: NotebookIntervalPointer, value: V) {
    map[pointer] = value
  }

  fun remove(pointer: NotebookIntervalPointer): V? = map.remove(pointer)

  fun removeAll(pointers: Collection<NotebookIntervalPointer>) {
    pointers.forEach { map.remove(it) }
  }

  fun clear() = map.clear()
}
