/*
 * Builds the spacer inlay placed below each notebook cell in Jupyter editors. The Factory works
 * out the border kind from the current cell and the one after it, then fetches a progress status
 * when that kind calls for a progress bar. It reuses an existing controller whose offset, status,
 * font sizes and border kind all match, and otherwise creates a new one. The constructor prepares
 * an optional execution-time label, initialises the delimiter panel and attaches it as a component
 * inlay at the end of the cell's last line. Separately, code cells can get a gutter line marker
 * tied to this inlay's id.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.ex.RangeMarkerEx
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.ui.JBFont
import java.awt.Graphics
import java.awt.Rectangle
import java.time.Duration
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.JupyterInlayProgressStatusManager
import org.jetbrains.plugins.notebooks.ui.visualization.NotebookBelowCellCellGutterLineMarkerRenderer
import org.jetbrains.plugins.notebooks.ui.visualization.NotebookBelowCellDelimiterPanel
import org.jetbrains.plugins.notebooks.ui.visualization.getNotebookAppearance
import org.jetbrains.plugins.notebooks.visualization.NotebookCellInlayController
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointer
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointerFactory
import org.jetbrains.plugins.notebooks.visualization.r.inlays.components.InlayProgressStatus
import org.jetbrains.plugins.notebooks.visualization.r.inlays.components.ProgressStatus
import org.jetbrains.plugins.notebooks.visualization.ui.addComponentInlay

/**
 * The constructor is private, so only the Factory creates instances. The two font sizes are
 * recorded at creation so that the Factory can tell when fonts have changed since.
 */
internal class BelowCellInlayController private constructor(
  override val factory: Factory,
  editor: EditorImpl,
  intervalLines: IntRange,
  private var belowCellBorderKind: BelowCellBorderKind,
  val status: InlayProgressStatus?,
  val initialFontSize: Int,
  val initialEditorFontSize: Int,
) : NotebookCellInlayController {
  private val panel = NotebookBelowCellDelimiterPanel()

  override val inlay: Inlay<*>

  init {
    // Stays null unless the status is stopped (OK or error), the registry flag is on, and both
    // timestamps are present.
    var hasTiming: String? = null
    if (isStoppedStatus(status) && flagIncludeInlayWithExecutionTime) {
      val prevStatusDateTim: ZonedDateTime? = status?.statusDateTimeStamp?.previousStatusDateTime
      val currStatusDateTim: ZonedDateTime? = status?.statusDateTimeStamp?.statusStartDateTime
      if (prevStatusDateTim != null && currStatusDateTim != null) {
        val currStatusDateTimString = currStatusDateTim.format(dateFormatter)
        // The label gets the elapsed time between the previous and the current status timestamps,
        // plus the current timestamp formatted with dateFormatter.
        hasTiming = JupyterBundle.message("jupyter.inlay.progress.time.finished", presentableTimeDiff(prevStatusDateTim, currStatusDateTim), currStatusDateTimString)
      }
    }
    panel.initialize(editor, hasTiming, getHasProgressBar(belowCellBorderKind))

    // The inlay is shown below the position, not above it. Its offset is computed by offset(), the
    // same way the Factory computes it when matching old controllers.
    inlay = editor.addComponentInlay(
      panel,
      isRelatedToPrecedingText = isRelatedToPrecedingText,
      showAbove = false,
      priority = editor.getNotebookAppearance().JUPYTER_CELL_SPACERS_INLAY_PRIORITY,
      offset = offset(editor.document, intervalLines)
    )
  }

  companion object {
    private val dateFormatter = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm:ss")
    private const val isRelatedToPrecedingText = true

    private fun offset(document: Document, codeLines: IntRange) = document.getLineEndOffset(codeLines.last)

    private fun chooseCellBorderKind(
      intervalIterator: ListIterator<NotebookCellLines.Interval>,
    ): BelowCellBorderKind {
      // The iterator is left where it was found: it reads the cell and an optional next cell, then
      // steps back. compute relies on this because it calls next() afterwards to get the same
      // cell.
      val cell = intervalIterator.next()
      val nextCell = if (intervalIterator.hasNext()) intervalIterator.next().also { intervalIterator.previous() } else null
      intervalIterator.previous()

      val isSeparatorForCode = cell.type == NotebookCellLines.CellType.CODE
      // For the last cell nextCell is null, so this is false; a last code cell therefore gives
      // CodeCellToTextCell.
      val isSeparatorForMarkdown = nextCell?.type == NotebookCellLines.CellType.CODE

      return when {
        isSeparatorForCode && isSeparatorForMarkdown -> BetweenCodeCells
        isSeparatorForCode -> CodeCellToTextCell
        isSeparatorForMarkdown -> TextCellToCodeCell
        else -> BetweenTextCells
      }
    }

    /**
     * Each larger tier drops the smallest unit. For example, 75,250 ms gives "1m 15s 250ms" and
     * 90,061,000 ms gives "1d 1h 1m". A negative duration is below 1 ms, so it gives "less than
     * 1ms".
     */
    fun presentableTimeDiff(startDateTime: ZonedDateTime, endDateTime: ZonedDateTime): String {
      val diff = Duration.between(startDateTime, endDateTime)
      return if (diff < Duration.ofMillis(1)) {
        "less than 1ms"
      } else if (diff < Duration.ofSeconds(1)) {
        "${diff.toMillis()}ms"
      } else if (diff < Duration.ofMinutes(1)) {
        "${diff.toSecondsPart()}s ${diff.toMillisPart()}ms"
      } else if (diff < Duration.ofHours(1)) {
        "${diff.toMinutesPart()}m ${diff.toSecondsPart()}s ${diff.toMillisPart()}ms"
      } else if (diff < Duration.ofDays(1)) {
        "${diff.toHoursPart()}h ${diff.toMinutesPart()}m ${diff.toSecondsPart()}s"
      } else {
        "${diff.toDaysPart()}d ${diff.toHoursPart()}h ${diff.toMinutesPart()}m"
      }
    }
  }

  /**
   * The registry is read on every access; only the constructor consults it.
   */
  private val flagIncludeInlayWithExecutionTime: Boolean
    get() = Registry.`is`("jupyter.editor.inlay.progress.time")

  private fun isStoppedStatus(status: InlayProgressStatus?) = status?.progress == ProgressStatus.STOPPED_ERROR || status?.progress == ProgressStatus.STOPPED_OK

  private fun setStatus(status: InlayProgressStatus?) {
    // The progress bar is shown only while RUNNING; a null status or a stopped status hides it.
    val isRunning = status?.progress == ProgressStatus.RUNNING
    panel.setProgressVisibility(isRunning)
  }

  fun paintGutter(editor: EditorImpl, g: Graphics, r: Rectangle, interval: NotebookCellLines.Interval) {
  }

  fun createGutterRendererLineMarker(editor: EditorEx, interval: NotebookCellLines.Interval) {
    if (interval.type == NotebookCellLines.CellType.CODE) {
      val startOfCell = editor.document.getLineStartOffset(interval.lines.first)
      val endOfCell = editor.document.getLineEndOffset(interval.lines.last)

      // The highlighter covers every line of the code cell at layer 1000. Its renderer is given
      // the inlay's id through the RangeMarkerEx cast, which links the gutter marker to this
      // inlay. Non-code cells get no marker.
      editor.markupModel.addRangeHighlighterAndChangeAttributes(
        null,
        startOfCell,
        endOfCell,
        1000,
        HighlighterTargetArea.LINES_IN_RANGE,
        false,
        {
          it.lineMarkerRenderer = NotebookBelowCellCellGutterLineMarkerRenderer(it, (inlay as RangeMarkerEx).id)
        }
      )
    }
  }

  class Factory : NotebookCellInlayController.Factory {
    override fun compute(editor: EditorImpl, currentControllers: Collection<NotebookCellInlayController>, intervalIterator: ListIterator<NotebookCellLines.Interval>): NotebookCellInlayController? {
      // Non-Jupyter editors get no controller.
      if (!editor.isJupyter) return null

      val belowCellBorderKind = chooseCellBorderKind(intervalIterator)
      val interval = intervalIterator.next()
      val cellPointer: NotebookIntervalPointer = NotebookIntervalPointerFactory.get(editor).create(interval)
      val status = if (getHasProgressBar(belowCellBorderKind)) {
        // When a progress bar applies but the editor has no project, no controller is produced.
        val project = editor.project ?: return null
        project.service<JupyterInlayProgressStatusManager>().getProgressStatus(editor, cellPointer)
      }
      else {
        null
      }

      // A controller is reused only when every recorded property equals the newly computed one.
      // Any difference, such as a changed editor font size or a new status, leads to a fresh
      // controller.
      val oldController = currentControllers.asSequence().filterIsInstance<BelowCellInlayController>().find {
        it.inlay.isRelatedToPrecedingText == isRelatedToPrecedingText
        && it.inlay.offset == offset(editor.document, interval.lines)
        && it.status == status
        && it.initialFontSize == JBFont.small().size
        && it.initialEditorFontSize == editor.fontSize
        && it.belowCellBorderKind == belowCellBorderKind
      }

      val controller = oldController ?: BelowCellInlayController(
        this, editor, interval.lines, belowCellBorderKind, status, initialFontSize = JBFont.small().size, initialEditorFontSize = editor.fontSize)
      // The status is applied to both reused and new controllers, so progress visibility follows
      // the latest status.
      controller.setStatus(status)
      return controller
    }
  }
}
