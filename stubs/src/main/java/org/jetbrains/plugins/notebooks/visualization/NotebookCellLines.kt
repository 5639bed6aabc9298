// Stand-in for the IDE host: the notebook visualization module's cells of a document (line intervals between cell markers).
package org.jetbrains.plugins.notebooks.visualization

import com.intellij.lang.Language
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.util.Key
import com.intellij.util.EventDispatcher
import java.util.EventListener

interface NotebookCellLines {
  enum class CellType { CODE, MARKDOWN, RAW }

  enum class MarkersAtLines(val hasTopLine: Boolean, val hasBottomLine: Boolean) {
    NO(false, false), TOP(true, false), BOTTOM(false, true), TOP_AND_BOTTOM(true, true)
  }

  data class Interval(
    val ordinal: Int,
    val type: CellType,
    val lines: IntRange,
    val markers: MarkersAtLines,
    val language: Language? = null,
  ) : Comparable<Interval> {
    override fun compareTo(other: Interval): Int = lines.first - other.lines.first
  }

  interface IntervalListener : EventListener {
    fun documentChanged(event: NotebookCellLinesEvent) {}
  }

  val intervals: List<Interval>

  val intervalListeners: EventDispatcher<IntervalListener>

  val modificationStamp: Long

  fun intervalsIterator(startLine: Int = 0): ListIterator<Interval>

  companion object {
    private val KEY = Key.create<NotebookCellLines>("NotebookCellLines")

    // The IDE makes a document's cell lines from its language's provider on first request, but
    // this stub only finds ones already installed by hasSupport(editor) or a provider's create,
    // and throws otherwise.
    @JvmStatic
    fun get(document: Document): NotebookCellLines =
      document.getUserData(KEY) ?: throw IllegalStateException("No NotebookCellLinesProvider installed for the document")

    @JvmStatic
    operator fun get(editor: Editor): NotebookCellLines = get(editor.document)

    @JvmStatic
    fun hasSupport(document: Document): Boolean = document.getUserData(KEY) != null

    /**
     * Whether the editor's document has cells: it has them once they are made, and a document of a language that a provider is
     * registered for gets them here from that provider, as the host makes them on demand.
     */
    @JvmStatic
    fun hasSupport(editor: Editor): Boolean {
      if (hasSupport(editor.document)) return true
      val project = editor.project ?: return false
      val language = com.intellij.psi.PsiDocumentManager.getInstance(project).getPsiFile(editor.document)?.language ?: return false
      val provider = com.intellij.lang.LanguageExtension<NotebookCellLinesProvider>("org.jetbrains.plugins.notebooks.notebookCellLinesProvider")
        .forLanguage(language) ?: return false
      provider.create(editor.document)
      return true
    }

    internal fun install(document: Document, generator: IntervalsGenerator): NotebookCellLines =
      document.getUserData(KEY) ?: NotebookCellLinesOfDocument(document, generator).also { document.putUserData(KEY, it) }
  }
}

data class NotebookCellLinesEvent(
  val documentEvent: DocumentEvent?,
  val oldIntervals: List<NotebookCellLines.Interval>,
  val newIntervals: List<NotebookCellLines.Interval>,
  val modificationStamp: Long,
)

/** The intervals of a document, made again from its text whenever the text has changed since they were last made. */
private class NotebookCellLinesOfDocument(private val document: Document, private val generator: IntervalsGenerator) : NotebookCellLines {
  private var text: String? = null
  private var cached: List<NotebookCellLines.Interval> = emptyList()
  private var stamp = 0L

  override val intervalListeners: EventDispatcher<NotebookCellLines.IntervalListener> =
    EventDispatcher.create(NotebookCellLines.IntervalListener::class.java)

  /**
   * This stub notices edits only when intervals is read, and then gives listeners one event whose
   * documentEvent is null, where the IDE's cell lines update as the document changes and pass that
   * change along.
   */
  override val intervals: List<NotebookCellLines.Interval>
    get() {
      val current = document.text
      if (current != text) {
        val old = cached
        text = current
        cached = generator.makeIntervals(document)
        if (cached != old) {
          stamp++
          intervalListeners.multicaster.documentChanged(NotebookCellLinesEvent(null, old, cached, stamp))
        }
      }
      return cached
    }

  override val modificationStamp: Long
    get() {
      intervals
      return stamp
    }

  override fun intervalsIterator(startLine: Int): ListIterator<NotebookCellLines.Interval> {
    val all = intervals
    val index = all.indexOfFirst { startLine <= it.lines.last }.let { if (it < 0) all.size else it }
    return all.listIterator(index)
  }
}

fun interface IntervalsGenerator {
  fun makeIntervals(document: Document): List<NotebookCellLines.Interval>
}

interface NotebookCellLinesProvider : IntervalsGenerator {
  fun create(document: Document): NotebookCellLines = NotebookCellLines.install(document, this)

  companion object {
    @JvmStatic
    val EP: com.intellij.openapi.extensions.ExtensionPointName<NotebookCellLinesProvider> =
      com.intellij.openapi.extensions.ExtensionPointName("org.jetbrains.plugins.notebooks.notebookCellLinesProvider")

    /** Gives the editor's document its cell lines, made by the first registered provider. */
    @JvmStatic
    fun install(editor: Editor) {
      EP.extensionList.firstOrNull()?.create(editor.document)
    }
  }
}

open class NonIncrementalCellLinesProvider protected constructor(private val intervalsGenerator: IntervalsGenerator) : NotebookCellLinesProvider {
  override fun makeIntervals(document: Document): List<NotebookCellLines.Interval> = intervalsGenerator.makeIntervals(document)
}

interface NotebookCellLinesLexer {
  fun markerSequence(chars: CharSequence, ordinalIncrement: Int, offsetIncrement: Int, defaultLanguage: Language): Sequence<Marker>

  data class Marker(
    val ordinal: Int,
    val type: NotebookCellLines.CellType,
    val offset: Int,
    val length: Int,
  ) {
    var language: Language? = null
  }

  companion object {
    /** The markers are the tokens that [getCellType] gives a type to; a text that starts without one gets a code cell at 0. */
    fun defaultMarkerSequence(
      underlyingLexerFactory: () -> com.intellij.lexer.Lexer,
      getCellType: (com.intellij.psi.tree.IElementType) -> NotebookCellLines.CellType?,
      chars: CharSequence,
      ordinalIncrement: Int,
      offsetIncrement: Int,
    ): Sequence<Marker> = sequence {
      val lexer = underlyingLexerFactory()
      lexer.start(chars, 0, chars.length, 0)
      var ordinal = 0
      while (true) {
        val tokenType = lexer.tokenType ?: break
        val cellType = getCellType(tokenType)
        if (cellType != null) {
          if (ordinal == 0 && lexer.tokenStart > 0) {
            yield(Marker(ordinalIncrement, NotebookCellLines.CellType.CODE, offsetIncrement, 0))
            ordinal++
          }
          yield(Marker(ordinal++ + ordinalIncrement, cellType, lexer.tokenStart + offsetIncrement, lexer.tokenEnd - lexer.tokenStart))
        }
        lexer.advance()
      }
      if (ordinal == 0) yield(Marker(ordinalIncrement, NotebookCellLines.CellType.CODE, offsetIncrement, 0))
    }

    /** One interval per marker: from the marker's line to the line before the next marker (or the last line). */
    fun defaultIntervals(document: Document, markers: List<Marker>): List<NotebookCellLines.Interval> {
      val lastLine = maxOf(document.lineCount - 1, 0)
      return markers.mapIndexed { index, marker ->
        val firstLine = document.getLineNumber(marker.offset)
        val next = markers.getOrNull(index + 1)
        val endLine = if (next == null) lastLine else maxOf(firstLine, document.getLineNumber(next.offset) - 1)
        val kind = if (marker.length > 0) NotebookCellLines.MarkersAtLines.TOP else NotebookCellLines.MarkersAtLines.NO
        NotebookCellLines.Interval(index, marker.type, firstLine..endLine, kind, marker.language)
      }
    }
  }
}

val NotebookCellLines.Interval.firstContentLine: Int
  get() = if (markers.hasTopLine) lines.first + 1 else lines.first

val NotebookCellLines.Interval.lastContentLine: Int
  get() = if (markers.hasBottomLine) lines.last - 1 else lines.last

fun NotebookCellLines.getCells(lines: IntRange): Sequence<NotebookCellLines.Interval> =
  intervalsIterator(lines.first).asSequence().takeWhile { it.lines.first <= lines.last }

fun Editor.getCells(lines: IntRange): List<NotebookCellLines.Interval> = NotebookCellLines.get(this).getCells(lines).toList()

fun Editor.getCell(line: Int): NotebookCellLines.Interval = NotebookCellLines.get(this).intervalsIterator(line).next()

fun Editor.getCellByOrdinal(ordinal: Int): NotebookCellLines.Interval = NotebookCellLines.get(this).intervals[ordinal]
